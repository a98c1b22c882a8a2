// Stand-in for the SmartFox 2X client: no network; requests go to the in-process StandInServer and its events reach the listeners on the main looper.
package sfs2x.client;

import android.os.Handler;
import android.os.Looper;

import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.requests.BaseRequest;

public class SmartFox {
    private final Map<String, List<IEventListener>> listeners = new HashMap<String, List<IEventListener>>();
    private boolean connected;
    SFSUser me;
    Room lastJoinedRoom;
    List<Buddy> buddies = new ArrayList<Buddy>();

    /**
     * The debug flag is ignored in this stub, whereas the SmartFox 2X client logs its traffic when
     * the flag is true.
     */
    public SmartFox(boolean debug) {
    }

    public void addEventListener(String type, IEventListener listener) {
        if (!listeners.containsKey(type)) {
            listeners.put(type, new ArrayList<IEventListener>());
        }
        listeners.get(type).add(listener);
    }

    public void removeAllEventListeners() {
        listeners.clear();
    }

    /**
     * Does nothing in this stub, whereas the SmartFox 2X client sends periodic pings and reports
     * pingPong events while the monitor is on.
     */
    public void enableLagMonitor(boolean enabled) {
    }

    /** Contacts no host: the stand-in server is in this process and accepts at once. */
    public void connect(String host, int port) {
        connected = true;
        fire("connection", "success", true);
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Fires no event here, whereas the SmartFox 2X client reports connectionLost with a manual
     * reason after disconnect.
     */
    public void disconnect() {
        connected = false;
        StandInServer.logout(this);
    }

    public void send(BaseRequest request) {
        if (connected) {
            StandInServer.handle(this, request);
        }
    }

    public User getMySelf() {
        return me;
    }

    public Room getLastJoinedRoom() {
        return lastJoinedRoom;
    }

    public List<Room> getRoomList() {
        return StandInServer.clients.contains(this) ? new ArrayList<Room>(StandInServer.rooms) : new ArrayList<Room>();
    }

    public UserManager getUserManager() {
        return new UserManager();
    }

    public BuddyManager getBuddyManager() {
        return new BuddyManager();
    }

    /** Posts an event with its arguments (name, value, name, value, ...) to this client's listeners. */
    void fire(final String type, Object... arguments) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < arguments.length; i += 2) {
            map.put((String) arguments[i], arguments[i + 1]);
        }
        final BaseEvent event = new BaseEvent(type, map);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listeners.containsKey(type)) {
                    for (IEventListener listener : new ArrayList<IEventListener>(listeners.get(type))) {
                        try {
                            listener.dispatch(event);
                        } catch (SFSException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        });
    }

    /** The users this client knows: itself and those in the room it joined last. */
    public class UserManager {
        public User getUserById(int id) {
            for (User user : users()) {
                if (user.getId() == id) {
                    return user;
                }
            }
            return null;
        }

        public int getUserCount() {
            return users().size();
        }

        private List<User> users() {
            List<User> users = new ArrayList<User>();
            if (lastJoinedRoom != null) {
                users.addAll(lastJoinedRoom.getPlayerList());
            }
            if (me != null && !users.contains(me)) {
                users.add(me);
            }
            return users;
        }
    }

    /** This client's buddy list, as the stand-in server keeps it. */
    public class BuddyManager {
        public List<Buddy> getBuddyList() {
            return buddies;
        }

        public Buddy getBuddyByName(String name) {
            for (Buddy buddy : buddies) {
                if (buddy.getName().equals(name)) {
                    return buddy;
                }
            }
            return null;
        }

        public boolean containsBuddy(String name) {
            return getBuddyByName(name) != null;
        }
    }
}
