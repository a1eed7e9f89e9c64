/*
 * Keeps the app's session with the booking server: Connect registers a packet listener and opens
 * the link, and each arriving packet is routed by its Header and Body into screen changes, fields
 * on the bookme object and UpdateData refreshes. On a Connected status the device registers
 * itself. A Host/Id reply supplies UserID and clears NoUserID, which the status, availability,
 * location, list, car, command and notification requests check before sending. Outgoing requests
 * are built as ClsUniPack fields and passed to SendPacket. ReqIdPin and ChkIdPin start a PIN round
 * trip, and HostReply handles the Host/CkPin answer.
 */
package ralneren.com.mobbooklib;

import android.util.Log;
import android.widget.Toast;

public class ClsServerCtrl extends ClsPacketClient {

    /**
     * Owning app object: incoming packets write its fields and switch its screens, and outgoing
     * requests read customer, job and GPS values from it.
     */
    private bookme Mi;

    /**
     * Session id taken from a Host/Id reply; empty until then, and sent as the ID field of later
     * requests.
     */
    private String UserID;
    /**
     * Set by the first ReqIdPin call and never cleared here, so every later call sends nothing.
     */
    private boolean PinRequested;
    /**
     * Stays true until a Host/Id reply carries a Uid whose VAL is above zero; while true, the
     * gated request methods send nothing.
     */
    public boolean NoUserID;

    final String DM_SVRIP = "appsvr.example";
    final int DM_SVRPort = 11601;

    /**
     * Starts with no user id; the listener is registered only when Connect runs.
     */
    public ClsServerCtrl(bookme ThisMi){
        super();
        Mi = ThisMi;
        UserID="";
        NoUserID=true;
    }

    public void Connect(){
        // Reset on every connect, so gated requests wait for a fresh Host/Id reply on each new
        // link.
        NoUserID = true;
        // The listener is registered before super.Connect opens the link.
        registerListener(PackClientListener);
        super.Connect(DM_SVRIP,DM_SVRPort,true);
    }

    /**
     * Packet listener passed to ClsPacketClient; it dispatches on header, with control packets
     * returning early.
     */
    InfPacketClient PackClientListener = new InfPacketClient() {

        String ThisHead;
        String ThisBody;

        @Override
        public void PacketArrival(ClsUniPack Packet) {

            // Header and Body are copied before any SeekData call, because SeekData overwrites
            // Packet.Body.
            ThisHead=Packet.Header;
            ThisBody=Packet.Body;

            // Host control packets --------------------------------

            if (ThisHead.contentEquals("DispMsg")){
                Mi.SetNewScreen(new ScrMessage(Mi,Packet));
                return;
            }

            if (ThisHead.contentEquals("ShutDown")){
                Mi.ShutDown();
                return;
            }

            if (ThisHead.contentEquals("Host")){
                HostReply(ThisBody,Packet);
                return;
            }


            // For Easybook -------------------------------------

            if (ThisHead.contentEquals("APPR")){
                EasybookReply(ThisBody,Packet);
                return;
            }

            // Confirmation -------------------------------------
            Log.e("Easybook","PACKET ARRIVE : "+ThisHead);
            // These checks have no return, but a header can equal only one literal, so at most one
            // branch runs.
            if (ThisHead.contentEquals("CheckID")) {
                RegisterDevice();
            }

            if (ThisHead.contentEquals("CheckLoc")) {
                RequestLocation();
            }

            if (ThisHead.contentEquals("CompLst")){
                // CompLst and CpLst2 both build the company list from the Clst block with
                // 4-character tags.
                Mi.CompList = new ClsTList(Packet,"Clst",4);
                Mi.UpdateData(0);
            }

            if (ThisHead.contentEquals("CpLst2")){
                Mi.CompList = new ClsTList(Packet,"Clst",4);
                Mi.UpdateData(0);
            }

            if (ThisHead.contentEquals("DestLst")){
                // Destination list uses 2-character tags from the POP block.
                Mi.DestList = new ClsTList(Packet,"POP",2);
                Mi.UpdateData(0);
            }

            if (ThisHead.contentEquals("Street")){
                String tmpS = Packet.Body;
                if (tmpS==null) tmpS = "";
                int xp = tmpS.indexOf(13);
                if (xp>0)
                    tmpS  = tmpS.substring(0,xp);
                // The altlst block becomes the pick-up address list; while AddMode is below 10,
                // fields 0 and 2 of its first entry become Address and AddrZone and AddMode is set
                // to 1, and from 10 upward the current address is kept.
                Mi.PuAddrList = new ClsTList(Packet,"altlst",2);
                if (Mi.AddMode < 10) {
                    Mi.AddMode = 1;
                    Mi.Address = Mi.PuAddrList.GetPart(1,0);
                    Mi.AddrZone = Mi.PuAddrList.GetPart(1,2);
                }
                // CurrentArea is the Area field, or "" when the packet has none.
                Mi.CurrentArea  = Packet.SeekData("Area");
                Mi.UpdateData(0);
            }
        }

        public void StatusUpdate(String State) {
            Log.i("Easybook", "Connection = "+State);
            // RegisterDevice sends AppSes/New; the UserID that the gated requests need comes only
            // from a later Host/Id reply.
            if (State.contentEquals("Connected")){
                Mi.GoodConnection=true;
                RegisterDevice();
            }
        };
    };


    /**
     * Handles Host packets by body: Id stores the session id and starts location and screen
     * reporting, and CkPin reports the PIN check result.
     */
    private void HostReply(String ThisBody, ClsUniPack Packet) {
        Log.e("Easybook", "PACKET HOST : " + ThisBody);

        // CFg Information ----------------------

        if (ThisBody.contentEquals("Id")) {
            UserID = Packet.SeekData("Uid");
            // A Uid whose VAL is zero or less leaves NoUserID true, so RequestLocation and CurStat
            // below send nothing.
            if (Mi.VAL(UserID)>0) NoUserID = false;
            Log.e("Easybook", "New ID " + UserID + " ***** "+Mi.VAL(UserID)+"  "+NoUserID);
            Mi.GoodConnection = true;
            RequestLocation();
            Mi.UpdateData(0);
            // Reports the current screen as "SCR:" followed by CurScreen.
            CurStat("SCR:"+Mi.CurScreen);
        }

        if (ThisBody.contentEquals("CkPin")) {
            String xPin = Packet.SeekData("Pin");
            // Only the literal OK counts as accepted: PinNo goes to UnlockPin, then the splash
            // screen is shown and location is sent through Mi.Server.
            if (xPin.contentEquals("OK")) {
                String SavePin = Packet.SeekData("PinNo");
                Mi.UnlockPin(SavePin);

                Mi.SetNewScreen(new ScrSplash(Mi));
                Mi.Server.RequestLocation();

            } else {
                // No PIN
                Toast.makeText(Mi, "Pin Invalid", Toast.LENGTH_SHORT).show();

            }
        }
    }


    // =================================================================================

    private void RegisterDevice(){
        // Opens the session with device, app, version, company and customer details; it is called
        // on Connected and on a CheckID packet, and it does not check NoUserID.
        ClsUniPack ipac = new ClsUniPack();
        ipac.PackHeader("AppSes","New");
        ipac.PackHeader("DevID",Mi.DevId);
        ipac.PackHeader("AppID",Mi.AppId);
        ipac.PackHeader("Ver",Mi.DevVers);
        ipac.PackHeader("CpID","" + Mi.CompID);
        ipac.PackHeader("Pnum",Mi.CustNumber);
        ipac.PackHeader("CName",Mi.CustName);
        SendPacket(ipac);
    }



    /**
     * Returns true only when a request was sent: only the first call sends one, so the screens may
     * call it on every update.
     */
    public boolean ReqIdPin(){
        // Ask for pin to match with ID

        boolean rC = false;
        // UserID may still be empty here, because this method does not check NoUserID.
        if (!PinRequested) {
            rC = true;
            PinRequested = true;
            ClsUniPack ipac = new ClsUniPack();
            ipac.PackHeader("AppSes", "ReqIDPin");
            ipac.PackHeader("ID", UserID);
            ipac.PackHeader("Pnum", Mi.CustNumber);
            ipac.PackHeader("CpID", "" + Mi.CompID);
            SendPacket(ipac);
        }
        return rC;
    }

    public void ChkIdPin(String PinNo){
        // Sends the entered PIN with UserID on every call, unlike ReqIdPin; HostReply handles
        // Host/CkPin.
        ClsUniPack ipac = new ClsUniPack();
        ipac.PackHeader("AppSes", "ChkIDPin");
        ipac.PackHeader("ID", UserID);
        ipac.PackHeader("Pin", PinNo);
        SendPacket(ipac);

    }


    // =================================================================================
    // From Easybook
    // =================================================================================

    private void EasybookReply(String ThisBody, ClsUniPack Packet) {

        // APPR packets are dispatched on their body: Stat and Avail return early, and JBRst
        // updates state and then continues to the checks further down.
        Log.e("Easybook", "PACKET APPR : " + ThisBody);

        if (ThisBody.contentEquals("DispMsg")) {
            Mi.SetNewScreen(new ScrMessage(Mi,Packet));
            return;
        }


        if (ThisBody.contentEquals("Stat")) {
            // Jid, Nfo and NfoC are copied even when Jid is 0, so such a Stat still replaces the
            // info bar.
            Mi.Job.JID = Mi.VAL(Packet.SeekData("Jid"));
            Mi.Job.InfoBar = Packet.SeekData("Nfo");
            Mi.Job.InfoBarCol = Mi.VAL(Packet.SeekData("NfoC"));

            // The job is booked, and car, destination, pick-up and status are only overwritten,
            // when the server reports a real job id above zero.
            if (Mi.Job.JID>0) {
                Mi.Job.JobBooked = true;
                Mi.Job.Car = Packet.SeekData("Car");
                Mi.Job.CarNum = Mi.VAL(Packet.SeekData("CarN"));
                Mi.Job.Dest = Packet.SeekData("JDest");
                Mi.Job.PickUp = Packet.SeekData("JPick");
                Mi.Job.SetStatus( Packet.SeekData("JStat") );
            }

            String jlist = Packet.SeekData("Jlist");
            // Jlist is stored both raw and as its VAL count; RxJobInfo is set once any Stat has
            // been handled.
            Mi.JobList=jlist;
            Mi.JobListCount=Mi.VAL(jlist);
            Mi.RxJobInfo=true;

            Log.e("Easybook", "STATUS " + Mi.VAL(jlist) + " Jobs *********************************");
            return;

            // Availabilty Details

        } else if (ThisBody.contentEquals("Avail")) {

            Mi.RxAvailInfo=true;
            Packet.SeekData("CFree");
            // Text defaults to "Free Cars " plus CFree, so CFree "3" gives "Free Cars 3"; a
            // non-empty AvailMsg replaces it and also sets AvailCol, which otherwise keeps its
            // previous value.
            Mi.Availibilty = "Free Cars " + Packet.SeekData("CFree");
            String tmp = Packet.SeekData("AvailMsg");
            if (!tmp.contentEquals("")) {
                Mi.Availibilty=tmp;
                Mi.AvailCol = Mi.VAL(Packet.SeekData("AvailC"));
            }
            Mi.OptionList = Packet.SeekData("OptList");
            Mi.MaxPPL = Mi.VAL(Packet.SeekData("MaxP"));
            Mi.UpdateData(0);
            return;

            // Booking Response
        } else if (ThisBody.contentEquals("JBRst")) {

            String jlist = Packet.SeekData("Jlist");
            Mi.JobListCount = Mi.VAL(jlist);
            Mi.JobList=jlist;
            int TmpJid = Mi.VAL(Packet.SeekData("Jid"));
            String iJbStat = Packet.SeekData("JbStat");

                // Jid 0 means no job id yet: the status starts as FU and is replaced only by REJ,
                // ACK, SACK or JACK, with REJ also storing the RejM text; any other JbStat leaves
                // FU.
                if (TmpJid==0) {
                    Mi.SetStatus("FU");
                    Log.e("Easybook", "STATUS = " + iJbStat + "  *********************************");
                    if (iJbStat.contentEquals("REJ")) {
                        Mi.SetStatus("REJ");
                        Mi.ExtraInfo = Packet.SeekData("RejM");
                    }
                    if (iJbStat.contentEquals("ACK")) {
                        Mi.SetStatus("ACK");
                    }
                    if (iJbStat.contentEquals("SACK")) {
                        Mi.SetStatus("SACK");
                    }
                    if (iJbStat.contentEquals("JACK")) {
                        Mi.SetStatus("JACK");
                    }
                } else {
                    Log.e("Easybook", "BOOKED JOB STATUS CHANGE : "+iJbStat);

                    // With a job id, JbStat is applied as it stands, only OK marks the job booked,
                    // and JID and the info bar come from this packet.
                    Mi.SetStatus(iJbStat);
                    if (iJbStat.contentEquals("OK")) {
                        // Happy Job
                        Mi.Job.JobBooked = true;
                    }

                    Mi.Job.JID =TmpJid;
                    Mi.Job.InfoBar = Packet.SeekData("Nfo");
                    Mi.Job.InfoBarCol = Mi.VAL(Packet.SeekData("NfoC"));
                }

                // Execution then continues to the body checks below; by then SeekData has
                // overwritten Packet.Body with the last field it read, while for other bodies
                // Packet.Body still equals ThisBody.
                Mi.UpdateData(0);
        }


        // PACKETS ----------------

        if (Packet.Body.contentEquals("SMS")) {
            Mi.SetNewScreen(new ScrUnlock(Mi));
            return;
        }

        if (Packet.Body.contentEquals("JBCloc")) {
            // Nth and Est are passed on as unparsed strings.
            Mi.UpdateCarPos(Packet.SeekData("Nth"),Packet.SeekData("Est"));
            Log.i("Easybook", "CAR Moved "+Packet.SeekData("Nth")+","+Packet.SeekData("Est"));
            return;
        }

        if (Packet.Body.contentEquals("JBupd")) {
            Log.e("Easybook", "Result " + Packet.Body);
            // Replaces job id, info bar and car unconditionally, unlike Stat, then moves the car
            // marker and applies Stat as the status.
            Mi.Job.JID = Mi.VAL(Packet.SeekData("Jid"));
            Mi.Job.InfoBar = Packet.SeekData("Nfo");
            Mi.Job.InfoBarCol = Mi.VAL(Packet.SeekData("NfoC"));
            Mi.Job.Car = Packet.SeekData("Car");
            Mi.Job.CarNum = Mi.VAL(Packet.SeekData("CarN"));
            Mi.UpdateCarPos(Packet.SeekData("Nth"),Packet.SeekData("Est"));
            Log.e("Easybook", "Update Job>"+Mi.Job.StatText());
            Log.e("Easybook", "locate "+Packet.SeekData("Nth")+","+Packet.SeekData("Est"));
            Mi.SetStatus(Packet.SeekData("Stat"));
            Mi.UpdateData(0);
            return;
        }
        Log.e("Easybook", "******* PACKET UNPROCCESSED ***********");

    }

    // --------------------------------------

    public void GetStatus(){
        // Status poll carrying UserID and customer number; nothing is sent until a user id has
        // been received.
        if (!NoUserID) {
            ClsUniPack ipac = new ClsUniPack();
            ipac.PackHeader("App", "Stat");
            ipac.PackHeader("ID", UserID);
            ipac.PackHeader("Pnum", Mi.CustNumber);
            SendPacket(ipac);
            Log.e("Easybook", "****************************");
            Log.e("Easybook", "*****  STAT GET *******");
        }
    }

    public void GetAvail(){

        if (!NoUserID) {
        ClsUniPack ipac = new ClsUniPack();
            ipac.PackHeader("App","Avail");
            ipac.PackHeader("ID",UserID);
            ipac.PackHeader("Avail","Get");
            // Coordinates are sent as text produced by string concatenation.
            ipac.PackHeader("Lat", "" + Mi.mgps.Latitude);
            ipac.PackHeader("Lon", "" + Mi.mgps.Longitude);
            SendPacket(ipac);
            Log.e("Easybook", "****************************");
            Log.e("Easybook", "*****  STAT Avail *******");
        }
    }

    public void RequestLocation(){

        // Sends provider, accuracy, coordinates and GoogleLoc; it is called after a Host/Id reply,
        // on a CheckLoc packet and after an accepted PIN.
        if (!NoUserID) {
            ClsUniPack ipac = new ClsUniPack();
            ipac.PackHeader("App", "Loc");
            ipac.PackHeader("ID", UserID);
            ipac.PackHeader("Loc", Mi.mgps.Provider);
            ipac.PackHeader("LocAc", "" + Mi.mgps.Accuracy);
            ipac.PackHeader("Lat", "" + Mi.mgps.Latitude);
            ipac.PackHeader("Lon", "" + Mi.mgps.Longitude);
            ipac.PackHeader("Gloc",Mi.GoogleLoc);

            SendPacket(ipac);
        }

    }

    public void RequestCompList(){

        if (!NoUserID) {

            ClsUniPack ipac = new ClsUniPack();
            // Carries the same location fields as RequestLocation, with App set to Comps.
            ipac.PackHeader("App", "Comps");
            ipac.PackHeader("ID", UserID);
            ipac.PackHeader("Loc", Mi.mgps.Provider);
            ipac.PackHeader("LocAc", "" + Mi.mgps.Accuracy);
            ipac.PackHeader("Lat", "" + Mi.mgps.Latitude);
            ipac.PackHeader("Lon", "" + Mi.mgps.Longitude);
            ipac.PackHeader("Gloc", Mi.GoogleLoc);

            SendPacket(ipac);
        }

    }

    public void RequestCarLoc(){

        if (!NoUserID) {
            ClsUniPack ipac = new ClsUniPack();
            ipac.PackHeader("App", "CarLoc");
            ipac.PackHeader("ID", UserID);
            // Uses CarNum and JID as they currently stand in Mi.Job.
            ipac.PackHeader("Car", "" + Mi.Job.CarNum);
            ipac.PackHeader("Jid", "" + Mi.Job.JID);

            SendPacket(ipac);
        }
    }

    public void Instruction(String command){

        if (!NoUserID) {
            // Sends the command text with the current car number and job id.
            ClsUniPack ipac = new ClsUniPack();
            ipac.PackHeader("App", "Command");
            ipac.PackHeader("ID", UserID);
            ipac.PackHeader("Cmd", command);
            ipac.PackHeader("Car", "" + Mi.Job.CarNum);
            ipac.PackHeader("Jid", "" + Mi.Job.JID);
            SendPacket(ipac);
        }
    }

    public void CurStat(String MyStat) {

        if (!NoUserID) {
            ClsUniPack ipac = new ClsUniPack();
            // HostReply uses this to report "SCR:" plus the current screen.
            ipac.PackHeader("App", "Noti");
            ipac.PackHeader("ID", UserID);
            ipac.PackHeader("Nofi", MyStat);
            SendPacket(ipac);
        }
    }



    public void BookJob() {
        // Builds the booking from Mi.Job, customer details and GPS; unlike the gated requests it
        // sends even while NoUserID is true, in which case the ID field is empty.
        ClsUniPack ipac = new ClsUniPack();
        ipac.PackHeader("App", "Book");
        ipac.PackHeader("CName", Mi.CustName);
        ipac.PackHeader("Addr", Mi.Job.PickUp);
        ipac.PackHeader("PZone", Mi.Job.PickUpZoneNum);
        ipac.PackHeader("PAid", Mi.Job.PickUpAID);
        ipac.PackHeader("Dest", Mi.Job.Dest);
        ipac.PackHeader("DZone", Mi.Job.DestZoneNum);
        ipac.PackHeader("DAid", Mi.Job.DestAID);
        ipac.PackHeader("Pnum", Mi.CustNumber);
        ipac.PackHeader("PPL", "" + Mi.Job.NumPPL);
        ipac.PackHeader("Com", Mi.Job.Comment);
        ipac.PackHeader("Time", Mi.Job.PickUpTime);
        ipac.PackHeader("Opts", Mi.Job.Opts);
        ipac.PackHeader("Pref", "" + Mi.CompID);
        ipac.PackHeader("AppID", Mi.AppId);

        ipac.PackHeader("Loc", Mi.mgps.Provider);
        ipac.PackHeader("LocAc", "" + Mi.mgps.Accuracy);
        ipac.PackHeader("Lat", "" + Mi.mgps.Latitude);
        ipac.PackHeader("Lon", "" + Mi.mgps.Longitude);

        ipac.PackHeader("ID", UserID);
        SendPacket(ipac);
    }

}
