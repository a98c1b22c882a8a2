package com.solnolor.abridgebaron;

import android.app.Service;

import com.google.gson.Gson;
import com.solnolor.abridgebaron.res.DuplicateScore;
import com.solnolor.abridgebaron.res.Hand;
import com.solnolor.abridgebaron.res.RubberScore;
import com.smartfoxserver.v2.entities.data.SFSObject;
import java.util.ArrayList;

import sfs2x.client.SmartFox;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.User;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.ObjectMessageRequest;

/**
 * Sends the online game messages. Every message carries its type as an integer under "mid".
 */
public class NetworkProtocol  extends Service implements IEventListener {

    public ComputerTurnHandler handlerComputerTurn = new ComputerTurnHandler();
    public ClaimProcessHandler handlerClaimProcess = new ClaimProcessHandler();
    public UndoProcessHandler handlerUndoProcess = new UndoProcessHandler();

    public SmartFox sfsClient = null;

    // hands by seat: 0 North, 1 East, 2 South, 3 West
    public Hand playerHands[] = {
            new Hand("North"),
            new Hand("East"),
            new Hand("South"),
            new Hand("West")
    };

    public int tricksTaken[] = new int[2];		// tricks taken by north/south and east/west
    public int declarer = 0,dummy = 0;			// which seat is dummy and which is declarer
    public int numberOfPlaysToTrick=0,numberOfTricks=0;

    public String T1HTMLcontract, T2HTMLcontract;

    public DuplicateScore duplicateScore;
    public RubberScore rubberScore;
    public boolean inDuplicateReplay=false;

    public boolean netServer;
    private  int onlinePlayPhase;
    private int parnersCleamingTricks,acceptclaim,acceptstepback,numberClaimedTricks,undorequester;
    private boolean canGoToNextTrick, canGoToNextTrickInterupt;

    // sends the play together with the trick state and all 4 hands to every player in the room
    public void sendPlay(String cname,int seat) {

        onlinePlayPhase=3;
        SFSObject ffff = SFSObject.newInstance();
        ffff.putInt("mid",2100);

        ffff.putUtfString("cn",cname);
        ffff.putInt("sid", seat);
        ffff.putInt("cp",getcurrentPlayerJNI());
        ffff.putInt("np",numberOfPlaysToTrick);
        ffff.putInt("nt",numberOfTricks);
        ffff.putInt("nst",tricksTaken[0]);
        ffff.putInt("ewt",tricksTaken[1]);
        ffff.putInt("nc",getCurrentHandJNI(0,0));
        ffff.putInt("nd",getCurrentHandJNI(0,1));
        ffff.putInt("nh",getCurrentHandJNI(0,2));
        ffff.putInt("ns",getCurrentHandJNI(0,3));
        ffff.putInt("ec",getCurrentHandJNI(1,0));
        ffff.putInt("ed",getCurrentHandJNI(1,1));
        ffff.putInt("eh",getCurrentHandJNI(1,2));
        ffff.putInt("es",getCurrentHandJNI(1,3));
        ffff.putInt("sc",getCurrentHandJNI(2,0));
        ffff.putInt("sd",getCurrentHandJNI(2,1));
        ffff.putInt("sh",getCurrentHandJNI(2,2));
        ffff.putInt("ss",getCurrentHandJNI(2,3));
        ffff.putInt("wc",getCurrentHandJNI(3,0));
        ffff.putInt("wd",getCurrentHandJNI(3,1));
        ffff.putInt("wh",getCurrentHandJNI(3,2));
        ffff.putInt("ws",getCurrentHandJNI(3,3));
        ObjectMessageRequest omr = new ObjectMessageRequest(ffff, sfsClient.getLastJoinedRoom(),
                sfsClient.getLastJoinedRoom().getPlayerList());
        sfsClient.send(omr);

    }

    // tells the seat that is up to play; seats without an online user are played by the computer
    public void sendTimeToPlay() {

        SFSObject ffff = SFSObject.newInstance();
        ffff.putInt("mid",2101);

        int sendTo=getcurrentPlayerJNI();
        if (sendTo==dummy)	{	// if the dummy is up... send to declarer
            switch (dummy) {
                case 0:
                    sendTo=2;
                    break;
                case 2:
                    sendTo=0;
                    break;
                case 1:
                    sendTo=3;
                    break;
                case 3:
                    sendTo=1;
                    break;
            }
        }
        ffff.putInt("sid",getcurrentPlayerJNI());
        User sendto = sfsClient.getUserManager().getUserById(playerHands[sendTo].onlinePID);
        if (sendto!=null)	{
            ArrayList<User> list = new ArrayList<User>(1);
            list.add(sendto);
            ObjectMessageRequest omr = new ObjectMessageRequest(ffff, sfsClient.getLastJoinedRoom(), list);
            sfsClient.send(omr);
        }    else if (declarer==sendTo ||  dummy==sendTo)	{
            int remainingHumanPartner=dummy;
            sendto = sfsClient.getUserManager().getUserById(playerHands[remainingHumanPartner].onlinePID);
            if (sendto!=null)	{
                setPermanentComputerPlayerJNI(sendTo) ;
                ArrayList<User> list = new ArrayList<User>(1);
                list.add(sendto);
                ObjectMessageRequest omr = new ObjectMessageRequest(ffff, sfsClient.getLastJoinedRoom(), list);
                sfsClient.send(omr);
            }    else	{
                setPairComputerJNI(remainingHumanPartner,sendTo) ;
                handlerComputerTurn.execute(1);
            }
        }	else	{
            setPermanentComputerPlayerJNI(sendTo) ;
            handlerComputerTurn.execute(1);
        }
    }

    public void sendClearTrick() {

        if (netServer &&(canGoToNextTrick)) {
            SFSObject ffff = new SFSObject();
            ffff.putInt("mid",2104);

            ffff.putInt("cp",getcurrentPlayerJNI());
            ObjectMessageRequest omr = new ObjectMessageRequest(ffff, sfsClient.getLastJoinedRoom(),
                    sfsClient.getLastJoinedRoom().getPlayerList());
            sfsClient.send(omr);
        }

    }

    public void sendPlayHint(int seat) {

        SFSObject ffff = SFSObject.newInstance();
        ffff.putInt("mid",2106);

        if (!inDuplicateReplay) {
            if ((seat==getcurrentPlayerJNI())
                    ||  (getcurrentPlayerJNI()==dummy) || (dummy==seat)) {

                int th=getPlayHintJNI(seat);
                if (th>=0) {
                    ffff.putInt("t",th);
                }   else    {
                    ffff.putInt("t",-1);
                }
                User sendto =
                        sfsClient.getUserManager().getUserById(playerHands[getcurrentPlayerJNI()].onlinePID);
                if (sendto!=null)	{
                    ArrayList<User> list = new ArrayList<User>(1);
                    list.add(sendto);
                    ObjectMessageRequest omr = new ObjectMessageRequest(ffff, sfsClient.getLastJoinedRoom(), list);
                    sfsClient.send(omr);
                }
            }
        }

    }

    public void sendDuplicateScore() {
        onlinePlayPhase=4;
        int yi,bi;
        yi=bi=0;
        try {
            String yit=duplicateScore.yi;
            yi=Integer.parseInt(yit);
        } catch (Exception e) {}
        try {
            String bit=duplicateScore.bi;
            bi=Integer.parseInt(bit);
        } catch (Exception e) {}
        if (yi>0) { // north/south won
            SFSObject sobj= SFSObject.newInstance();
            sobj.putInt("i",yi);
            User sendto= sfsClient.getUserManager().getUserById(playerHands[0].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("w1",sendto.getId());
            }
            sendto= sfsClient.getUserManager().getUserById(playerHands[2].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("w2",sendto.getId());
            }
            sendto= sfsClient.getUserManager().getUserById(playerHands[1].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("l1",sendto.getId());
            }
            sendto= sfsClient.getUserManager().getUserById(playerHands[3].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("l2", sendto.getId());
            }
            sfsClient.send(new ExtensionRequest("updatestats", sobj));
        } else if (bi>0) { // East/West won
            SFSObject sobj= SFSObject.newInstance();
            sobj.putInt("i",bi);
            User sendto= sfsClient.getUserManager().getUserById(playerHands[1].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("w1",sendto.getId());
            }
            sendto= sfsClient.getUserManager().getUserById(playerHands[3].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("w2", sendto.getId());
            }
            sendto= sfsClient.getUserManager().getUserById(playerHands[0].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("l1", sendto.getId());
            }
            sendto= sfsClient.getUserManager().getUserById(playerHands[2].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("l2", sendto.getId());
            }
            sfsClient.send(new ExtensionRequest("updatestats", sobj));
        }

        SFSObject obj= SFSObject.newInstance();
        obj.putInt("mid",2301);
        obj.putInt("nst",tricksTaken[0]);
        obj.putInt("ewt",tricksTaken[1]);
        Gson gson=new Gson();
        String xx=gson.toJson(duplicateScore);
        obj.putUtfString("s",xx);
        obj.putUtfString("t1c",T1HTMLcontract);
        obj.putUtfString("t2c",T2HTMLcontract);
        sfsClient.send(new ExtensionRequest("bcast",obj));

    }

    public void sendDuplicateReplay() {

        SFSObject obj= SFSObject.newInstance();
        obj.putInt("mid",2107);
        sfsClient.send(new ExtensionRequest("bcast",obj));
    }

    public void sendRubberScore() {
        onlinePlayPhase=4;
        if (rubberScore.nsr) {
            SFSObject sobj= SFSObject.newInstance();
            sobj.putInt("r",0);
            User sendto= sfsClient.getUserManager().getUserById(playerHands[0].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("w1",sendto.getId());
            }
            sendto= sfsClient.getUserManager().getUserById(playerHands[2].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("w2",sendto.getId());
            }
            sendto= sfsClient.getUserManager().getUserById(playerHands[1].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("l1",sendto.getId());
            }
            sendto= sfsClient.getUserManager().getUserById(playerHands[3].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("l2", sendto.getId());
            }
            sfsClient.send(new ExtensionRequest("updatestats", sobj));
        } else if (rubberScore.ewr) {
            SFSObject sobj= SFSObject.newInstance();
            sobj.putInt("r",0);
            User sendto= sfsClient.getUserManager().getUserById(playerHands[1].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("w1",sendto.getId());
            }
            sendto= sfsClient.getUserManager().getUserById(playerHands[3].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("w2", sendto.getId());
            }
            sendto= sfsClient.getUserManager().getUserById(playerHands[0].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("l1", sendto.getId());
            }
            sendto= sfsClient.getUserManager().getUserById(playerHands[2].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("l2", sendto.getId());
            }
            sfsClient.send(new ExtensionRequest("updatestats", sobj));
        }

        SFSObject obj= SFSObject.newInstance();
        obj.putInt("mid",2302);
        obj.putInt("nst",tricksTaken[0]);
        obj.putInt("ewt",tricksTaken[1]);
        Gson gson=new Gson();
        String xx=gson.toJson(rubberScore);
        obj.putUtfString("s",xx);
        obj.putUtfString("t1c",T1HTMLcontract);
        sfsClient.send(new ExtensionRequest("bcast",obj));
    }
    public void sendComputerClaim(int seat) {
        SFSObject obj = SFSObject.newInstance();
        obj.putInt("sid",seat);
        ArrayList<User>  sendtochat= new ArrayList<User>(1);
        acceptclaim = 0;
        if ((seat == 2) || (seat == 0)) {	// ns pair request claim
            parnersCleamingTricks = 1;
            numberClaimedTricks = 0;
            obj.putInt("mid", 2110);
            User eawtemp = sfsClient.getUserManager().getUserById(playerHands[1].onlinePID);
            if (eawtemp != null) {
                acceptclaim = 1;
                sendtochat.add(eawtemp);
            }
            eawtemp = sfsClient.getUserManager().getUserById(playerHands[3].onlinePID);
            if (eawtemp != null) {
                if (acceptclaim == 1)
                    acceptclaim = 2;
                else
                    acceptclaim = 1;
                sendtochat.add(eawtemp);
            }
            if (sendtochat.size() > 0) {
                ObjectMessageRequest omr = new ObjectMessageRequest(obj, sfsClient.getLastJoinedRoom(), sendtochat);
                sfsClient.send(omr);
            }
            sendtochat = new ArrayList<User>(1);
            obj.putInt("mid", 2113);
            eawtemp = sfsClient.getUserManager().getUserById(playerHands[0].onlinePID);
            if (eawtemp != null) {
                sendtochat.add(eawtemp);
            }
            eawtemp = sfsClient.getUserManager().getUserById(playerHands[2].onlinePID);
            if (eawtemp != null) {
                sendtochat.add(eawtemp);
            }
            if (sendtochat.size() > 0) {
                ObjectMessageRequest omr = new ObjectMessageRequest(obj, sfsClient.getLastJoinedRoom(), sendtochat);
                sfsClient.send(omr);
            }
        } else {    //  east or west claims
            parnersCleamingTricks = 0;
            numberClaimedTricks = 0;
            obj.putInt("mid", 2110);
            User nstemp = sfsClient.getUserManager().getUserById(playerHands[2].onlinePID);
            if (nstemp != null) {
                acceptclaim = 1;
                sendtochat.add(nstemp);
            }
            nstemp = sfsClient.getUserManager().getUserById(playerHands[0].onlinePID);
            if (nstemp != null) {
                if (acceptclaim == 1)
                    acceptclaim = 2;
                else
                    acceptclaim = 1;
                sendtochat.add(nstemp);
            }
            if (sendtochat.size() > 0) {
                ObjectMessageRequest omr = new ObjectMessageRequest(obj, sfsClient.getLastJoinedRoom(), sendtochat);

                sfsClient.send(omr);
            }
            sendtochat = new ArrayList<User>(1);
            obj.putInt("mid", 2113);
            nstemp = sfsClient.getUserManager().getUserById(playerHands[1].onlinePID);
            if (nstemp != null) {
                sendtochat.add(nstemp);
            }
            nstemp = sfsClient.getUserManager().getUserById(playerHands[3].onlinePID);
            if (nstemp != null) {
                sendtochat.add(nstemp);
            }
            if (sendtochat.size() > 0) {
                ObjectMessageRequest omr = new ObjectMessageRequest(obj, sfsClient.getLastJoinedRoom(), sendtochat);
                sfsClient.send(omr);
            }
        }
        if (acceptclaim > 0)
            handlerClaimProcess.execute(20000);
        else 	// no online opponent has to answer the claim
            handlerClaimProcess.execute(10);
    }
    public void sendClaimRefused_Notification(int player) {
        SFSObject params = SFSObject.newInstance();
        params.putInt("mid",2112);
        params.putInt("sid",player);
        ObjectMessageRequest omr = new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(),
                sfsClient.getLastJoinedRoom().getPlayerList());

        sfsClient.send(omr);
    }
    public void sendYouCanClaim(int numberClaims,int seat) {
        SFSObject params = SFSObject.newInstance();
        params.putInt("mid",2115);
        params.putInt("sid",seat);
        params.putInt("nt",numberClaims);

        User sendto= sfsClient.getUserManager().getUserById(playerHands[seat].onlinePID);
        if (sendto!=null)	{
            ArrayList<User> list = new ArrayList<User>(1);
            list.add(sendto);
            ObjectMessageRequest omr = new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), list);

            sfsClient.send(omr);
        }

    }
    public void sendYouCanNotClaim(int seat) {	// denied
        SFSObject params = SFSObject.newInstance();
        params.putInt("mid",2112);
        params.putInt("sid",10);
        User sendto= sfsClient.getUserManager().getUserById(playerHands[seat].onlinePID);
        if (sendto!=null)	{
            ArrayList<User> list = new ArrayList<User>(1);
            list.add(sendto);
            ObjectMessageRequest omr = new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), list);
            sfsClient.send(omr);
        }

    }
    public void sendHumanClaims(int numberclaims,int seat) {
        SFSObject obj = SFSObject.newInstance();
        obj.putInt("sid",seat);
        obj.putInt("nt",numberclaims);
        ArrayList<User> sendtochat= new ArrayList<User>(1);
        acceptclaim=0;
        if ((seat==2) || (seat==0)) {	// ns pair request claim
            parnersCleamingTricks=0;
            numberClaimedTricks=numberclaims;
            obj.putInt("mid",2117);
            User eawtemp=sfsClient.getUserManager().getUserById(playerHands[1].onlinePID);
            if (eawtemp!=null) {
                acceptclaim=1;
                sendtochat.add(eawtemp);
            }
            eawtemp=sfsClient.getUserManager().getUserById(playerHands[3].onlinePID);
            if (eawtemp!=null) {
                if (acceptclaim==1)	acceptclaim=2;
                else	acceptclaim=1;
                sendtochat.add(eawtemp);
            }
            if (sendtochat.size()>0)	{
                ObjectMessageRequest omr = new ObjectMessageRequest(obj, sfsClient.getLastJoinedRoom(), sendtochat);
                sfsClient.send(omr);
            }
            sendtochat= new ArrayList<User>(1);
            obj.putInt("mid",2113);
            eawtemp=sfsClient.getUserManager().getUserById(playerHands[0].onlinePID);
            if (eawtemp!=null) {
                sendtochat.add(eawtemp);
            }
            eawtemp=sfsClient.getUserManager().getUserById(playerHands[2].onlinePID);
            if (eawtemp!=null) {
                sendtochat.add(eawtemp);
            }
            if (sendtochat.size()>0)	{
                ObjectMessageRequest omr = new ObjectMessageRequest(obj, sfsClient.getLastJoinedRoom(), sendtochat);
                sfsClient.send(omr);
            }
        }	else	{	//  east or west claims
            parnersCleamingTricks=1;
            numberClaimedTricks=numberclaims;
            obj.putInt("mid",2117);
            User nstemp= sfsClient.getUserManager().getUserById(playerHands[2].onlinePID);
            if (nstemp!=null) {
                acceptclaim=1;
                sendtochat.add(nstemp);
            }
            nstemp= sfsClient.getUserManager().getUserById(playerHands[0].onlinePID);
            if (nstemp!=null) {
                if (acceptclaim==1)	acceptclaim=2;
                else		acceptclaim=1;
                sendtochat.add(nstemp);
            }
            if (sendtochat.size()>0)	{
                ObjectMessageRequest omr = new ObjectMessageRequest(obj, sfsClient.getLastJoinedRoom(), sendtochat);

                sfsClient.send(omr);
            }
            sendtochat= new ArrayList<User>(1);
            obj.putInt("mid",2113);
            nstemp=sfsClient.getUserManager().getUserById(playerHands[1].onlinePID);
            if (nstemp!=null) {
                sendtochat.add(nstemp);
            }
            nstemp=sfsClient.getUserManager().getUserById(playerHands[3].onlinePID);
            if (nstemp!=null) {
                sendtochat.add(nstemp);
            }
            if (sendtochat.size()>0)	{
                ObjectMessageRequest omr = new ObjectMessageRequest(obj, sfsClient.getLastJoinedRoom(), sendtochat);
                sfsClient.send(omr);
            }
        }
        if (acceptclaim>0)
            handlerClaimProcess.execute(20000);
        else 	// no online opponent has to answer the claim
            handlerClaimProcess.execute(10);
    }

    public void sendUndoRequest_broadcast(int player) {

        undorequester=player;
        SFSObject params = SFSObject.newInstance();
        params.putInt("mid",2127);
        params.putInt("sid", player);
        ObjectMessageRequest omr = new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(),
                sfsClient.getLastJoinedRoom().getPlayerList());

        sfsClient.send(omr);
    }
    public void sendUndoRefused_Notification(int player) {
        acceptstepback=-1;
        handlerUndoProcess.removeMessages(0);
        undorequester=-1;
        canGoToNextTrick=canGoToNextTrickInterupt;
        SFSObject params = SFSObject.newInstance();
        params.putInt("mid",2122);
        params.putInt("sid", player);
        ObjectMessageRequest omr = new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(),
                sfsClient.getLastJoinedRoom().getPlayerList());

        sfsClient.send(omr);
    }

}
