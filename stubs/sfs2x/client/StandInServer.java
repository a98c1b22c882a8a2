// Stand-in for the game's SmartFox server: one in-process zone of users, table rooms and buddy lists that all SmartFox clients of this JVM share.
package sfs2x.client;

import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSBuddy;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.entities.match.MatchExpression;
import sfs2x.client.entities.variables.Variable;
import sfs2x.client.requests.BaseRequest;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.FindUsersRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.ObjectMessageRequest;
import sfs2x.client.requests.PublicMessageRequest;
import sfs2x.client.requests.buddylist.BlockBuddyRequest;
import sfs2x.client.requests.buddylist.BuddyMessageRequest;
import sfs2x.client.requests.buddylist.InitBuddyListRequest;
import sfs2x.client.requests.buddylist.RemoveBuddyRequest;

public class StandInServer {
    private static final String SEATS = "nesw";
    private static final String[] STATS = {"rw", "rl", "iw", "il"};

    static final List<SmartFox> clients = new ArrayList<SmartFox>();                // logged in
    static final List<Room> rooms = new ArrayList<Room>();
    private static final Map<String, SFSUser> users = new HashMap<String, SFSUser>(); // every name that logged in
    private static final Map<String, String> passwords = new HashMap<String, String>();
    private static final Map<String, List<Buddy>> buddies = new HashMap<String, List<Buddy>>();
    private static int ids = 1;

    /** For tests: forgets every user, room and buddy list. */
    public static void reset() { clients.clear(); rooms.clear(); users.clear(); passwords.clear(); buddies.clear(); }

    /** For the server's operator: an admin message, with its sender, text and data, to every logged-in user. */
    public static void adminMessage(String message, SFSObject data) {
        for (SmartFox z : clients) {
            z.fire("adminMessage", "sender", new SFSUser(0, "Admin"), "message", message, "data", data.copy());
        }
    }

    /** For the server's operator: drops the user's connection as a failing network would; his client hears "connectionLost". */
    public static void dropConnection(String name) {
        for (SmartFox z : new ArrayList<SmartFox>(clients)) {
            if (z.me.getName().equals(name)) {
                z.disconnect();
                // Fires connectionLost with no reason argument, unlike SmartFox 2X, which passes a
                // reason with that event.
                z.fire("connectionLost");
            }
        }
    }

    static void handle(SmartFox c, BaseRequest request) {
        if (request instanceof LoginRequest) {
            login(c, (LoginRequest) request);
        } else if (!clients.contains(c)) {
            return;
        } else if (request instanceof ExtensionRequest) {
            extension(c, ((ExtensionRequest) request).extCmd, ((ExtensionRequest) request).params);
        } else if (request instanceof ObjectMessageRequest) {
            // Only the listed recipients get the message; SmartFox 2X sends it to every user of
            // the room when the recipient list is null, while here a null list throws.
            for (User user : ((ObjectMessageRequest) request).recipients) {
                send(user, "objectMessage", "sender", c.me, "message", ((ObjectMessageRequest) request).obj.copy());
            }
        } else if (request instanceof PublicMessageRequest) {
            PublicMessageRequest r = (PublicMessageRequest) request;
            if (r.targetRoom != null) {
                for (User user : r.targetRoom.getPlayerList()) {
                    send(user, "publicMessage", "sender", c.me, "message", r.message, "room", r.targetRoom);
                }
            }
        } else if (request instanceof FindUsersRequest) {
            MatchExpression e = ((FindUsersRequest) request).expression;
            ArrayList<User> found = new ArrayList<User>();
            for (SmartFox z : clients) {
                Variable v = z.me.getVariable(e.varName);
                String value = v == null ? null : v.getStringValue();
                // Matches any value that contains the expression's value, whatever condition the
                // expression names, and searches every logged-in user; SmartFox 2X applies the
                // named condition.
                boolean match = value != null && value.contains(e.value.toString());
                if (match && found.size() < ((FindUsersRequest) request).limit) {
                    found.add(z.me);
                }
            }
            c.fire("userFindResult", "users", found);
        } else if (request instanceof InitBuddyListRequest) {
            // Fires no buddyListInit event, which SmartFox 2X sends once the buddy list has been
            // initialised.
            c.buddies = buddyList(c.me.getName());
        } else if (request instanceof RemoveBuddyRequest) {
            SFSBuddy b = buddy(c.me.getName(), ((RemoveBuddyRequest) request).buddyName, false);
            if (b != null) {
                buddyList(c.me.getName()).remove(b);
                c.fire("buddyRemove", "buddy", b);
            }
        } else if (request instanceof BlockBuddyRequest) {
            block(c, ((BlockBuddyRequest) request).buddyName, ((BlockBuddyRequest) request).blocked);
        } else if (request instanceof BuddyMessageRequest) {
            BuddyMessageRequest r = (BuddyMessageRequest) request;
            // The receiver gets the sender as its own buddy entry, or null if the sender is not on its list.
            SFSBuddy sender = buddy(r.targetBuddy.getName(), c.me.getName(), false);
            // Only the receiver hears buddyMessage, with no isItMe argument; SmartFox 2X also
            // echoes the message back to its sender.
            if (sender == null || !sender.isBlocked()) {
                send(users.get(r.targetBuddy.getName()), "buddyMessage", "buddy", sender, "message", r.message, "data", r.params.copy());
            }
        }
    }

    static void logout(SmartFox c) {
        if (clients.contains(c)) {
            leave(c.me);
            clients.remove(c);
            updateBuddies();
        }
    }

    private static void login(SmartFox c, LoginRequest r) {
        String name = r.userName;
        if (name == null || name.isEmpty() || (passwords.containsKey(name) && !Objects.equals(passwords.get(name), r.password))) {
            // Fires loginError with no errorMessage or errorCode arguments, which SmartFox 2X
            // passes with that event.
            c.fire("loginError");
            return;
        }
        passwords.put(name, r.password);
        if (!users.containsKey(name)) {
            SFSUser user = new SFSUser(ids++, name);
            user.setVariable(new Variable("nn", name));
            for (String stat : STATS) {
                user.setVariable(new Variable(stat, 0));
            }
            users.put(name, user);
        }
        c.me = users.get(name);
        if (!clients.contains(c)) {
            clients.add(c);
        }
        updateBuddies();
        c.fire("login", "user", c.me);
    }

    private static void extension(SmartFox c, String command, SFSObject p) {
        Room room = roomOf(c.me);
        if (command.equals("createtable")) {
            leave(c.me);
            room = new Room(ids++, p.getUtfString("name"));
            SFSArray variables = p.getSFSArray("variables");
            for (int i = 0; i < variables.size(); i++) {
                room.setVariable(new Variable(variables.getSFSObject(i).getUtfString("name"), variables.getSFSObject(i).get("value")));
            }
            room.setVariable(new Variable("owner", c.me.getId()));
            rooms.add(room);
            for (SmartFox z : clients) {
                z.fire("roomAdd", "room", room);
            }
            join(c, room, 2);
        } else if (command.equals("jointable")) {
            Room table = null;
            for (Room r : rooms) {
                if (r.getId() == p.getInt("tid")) {
                    table = r;
                }
            }
            int seat = p.getInt("sid");
            if (table == null || seat < 0 || seat > 3 || !table.getVariable(SEATS.charAt(seat) + "sa").getBoolValue()) {
                // roomJoinError here also carries no errorMessage or errorCode, unlike SmartFox
                // 2X.
                c.fire("roomJoinError");
            } else {
                leave(c.me);
                seat(table, seat, false, c.me.getName());
                join(c, table, seat);
            }
        } else if (command.equals("leavetable")) {
            leave(c.me);
        } else if (command.equals("bootplayer") && room != null) {
            for (User user : new ArrayList<User>(room.getPlayerList())) {
                if (user.getId() == p.getInt("pid")) {
                    leave(user);
                }
            }
        } else if (command.equals("bcast") && room != null) {
            for (User user : room.getPlayerList()) {
                send(user, "objectMessage", "sender", c.me, "message", p.copy());
            }
        } else if (command.equals("updatestats")) {
            // "i": IMPs won by w1, w2 and lost by l1, l2; otherwise one rubber won and lost.
            for (String key : new String[] {"w1", "w2", "l1", "l2"}) {
                String stat = (p.containsKey("i") ? "i" : "r") + key.charAt(0);
                for (SFSUser user : users.values()) {
                    if (p.containsKey(key) && user.getId() == p.getInt(key)) {
                        user.setVariable(new Variable(stat, user.getVariable(stat).getIntValue() + (p.containsKey("i") ? p.getInt("i") : 1)));
                    }
                }
            }
            updateBuddies();
        } else if (command.equals("addbuddy")) {
            SFSBuddy b = buddy(c.me.getName(), p.getUtfString("buddy"), true);
            if (b != null) {
                c.fire("buddyAdd", "buddy", b);
            }
        } else if (command.equals("blockbuddy")) {
            block(c, p.getUtfString("buddy"), true);
        }
        // "ka" only keeps the connection, which drops here only through dropConnection.
    }

    private static void join(SmartFox c, Room room, int seat) {
        c.me.setVariable(new Variable("sid", seat));
        room.getPlayerList().add(c.me);
        c.lastJoinedRoom = room;
        c.fire("roomJoin", "room", room);
        for (User user : room.getPlayerList()) {
            if (user != c.me) {
                send(user, "userEnterRoom", "user", c.me, "room", room);
            }
        }
        userCountChange(room);
    }

    /** Takes the user out of its room and frees its seat for the computer; an empty room goes away. */
    private static void leave(User user) {
        Room room = roomOf(user);
        if (room == null) {
            return;
        }
        room.getPlayerList().remove(user);
        seat(room, user.getVariable("sid").getIntValue(), true, "Computer");
        for (User other : room.getPlayerList()) {
            send(other, "userExitRoom", "user", user, "room", room);
        }
        if (room.getUserCount() == 0) {
            rooms.remove(room);
            for (SmartFox z : clients) {
                z.fire("roomRemove", "room", room);
            }
        }
        userCountChange(room);
    }

    private static void seat(Room room, int seat, boolean available, String name) {
        room.setVariable(new Variable(SEATS.charAt(seat) + "sa", available));
        room.setVariable(new Variable(SEATS.charAt(seat) + "sn", name));
        for (User user : room.getPlayerList()) {
            // roomVariablesUpdate carries only the room; SmartFox 2X also passes the names of the
            // changed variables.
            send(user, "roomVariablesUpdate", "room", room);
        }
    }

    private static void userCountChange(Room room) {
        for (SmartFox z : clients) {
            // userCountChange carries only the room, without the user and spectator counts that
            // SmartFox 2X adds.
            z.fire("userCountChange", "room", room);
        }
    }

    private static void block(SmartFox c, String name, boolean blocked) {
        SFSBuddy b = buddy(c.me.getName(), name, true);
        if (b != null) {
            b.setBlocked(blocked);
            c.fire("buddyBlock", "buddy", b);
        }
    }

    private static Room roomOf(User user) {
        for (Room room : rooms) {
            if (room.getPlayerList().contains(user)) {
                return room;
            }
        }
        return null;
    }

    private static boolean online(User user) {
        for (SmartFox z : clients) {
            if (z.me == user) {
                return true;
            }
        }
        return false;
    }

    private static void send(User user, String type, Object... arguments) {
        for (SmartFox z : clients) {
            if (z.me == user) {
                z.fire(type, arguments);
                return;
            }
        }
    }

    private static List<Buddy> buddyList(String owner) {
        if (!buddies.containsKey(owner)) {
            buddies.put(owner, new ArrayList<Buddy>());
        }
        return buddies.get(owner);
    }

    /** The owner's entry for name; with add, a known user missing from the list is added first. */
    private static SFSBuddy buddy(String owner, String name, boolean add) {
        for (Buddy b : buddyList(owner)) {
            if (b.getName().equals(name)) {
                return (SFSBuddy) b;
            }
        }
        if (!add || !users.containsKey(name)) {
            return null;
        }
        SFSBuddy b = new SFSBuddy(users.get(name).getId(), name);
        b.setOnline(online(users.get(name)));
        buddyList(owner).add(b);
        updateBuddies();
        return b;
    }

    /** Every buddy entry shows whether its user is logged in and carries the user's stats as $rw, $rl, $iw, $il; a logged-in owner hears when a buddy goes on- or offline. */
    private static void updateBuddies() {
        for (String owner : buddies.keySet()) {
            for (Buddy b : buddies.get(owner)) {
                SFSUser user = users.get(b.getName());
                if (b.isOnline() != online(user)) {
                    ((SFSBuddy) b).setOnline(!b.isOnline());
                    send(users.get(owner), "buddyOnlineStateChange", "buddy", b);
                }
                for (String stat : STATS) {
                    b.setVariable(new Variable("$" + stat, user.getVariable(stat).getIntValue()));
                }
            }
        }
    }
}
