/*
 * Connects to a fixed booking host, registers one listener that routes every incoming packet by
 * its Header and then its Body, and sends requests to the server as ClsUniPack header pairs.
 * Replies are stored in fields of Mi, and Mi.main.UpdateData is then called with one of the SC_
 * codes so the screen can refresh. The expected order is Connect, then StatusUpdate("Connected")
 * which calls RegisterDevice, then a Host/Id reply that sets UserID. Most outgoing requests that
 * carry the ID do nothing while NoUserID is true, and only a Host/Id reply with a positive VAL
 * clears it.
 */
package uk.co.belbemex.bookingapplibrary;

import android.util.Log;

public class ClsServerCtrl extends ClsPacketClient {
    private BookMe Mi;

    /**
     * Codes passed to Mi.main.UpdateData to say what changed; the handlers below also pass 0,
     * sometimes just before a specific code.
     */
    public static final int SC_REGISTERED       = 111;
    public static final int SC_CONNECTED        = 100;
    public static final int SC_DISCONNECT       = 101;

    public static final int SC_PINSENT          = 112;
    public static final int SC_PINOK            = 113;
    public static final int SC_PINBAD           = 114;

    public static final int SC_SEARCHRESULT     = 160;
    public static final int SC_AVAILDATA        = 161;
    public static final int SC_BOOKINGUPDATE    = 120;
    public static final int SC_JOBUPDATE        = 140;
    public static final int SC_CARPOSUPDATE     = 150;
    public static final int SC_PAYACCACCEPT     = 181;
    public static final int SC_PAYACCWRONG      = 182;
    public static final int SC_SETUPINTENTVALID = 200;
    public static final int SC_SETUPINTENTINVALID = 201;
    public static final int SC_SETUPINTENTCONFIRMED = 300;
    public static final int SC_SETUPINTENTCONFIRMFAIL = 301;
    public static final int SC_SETUPINTENTCONFIRMERROR = 302;
    public static final int SC_LOYALTYCODEVALID = 190;
    public static final int SC_LOYALTYCODEINVALID = 191;
    public static final int SC_DATAUPDATED       = 162;

    /**
     * UserID holds the last Uid from a Host/Id packet; NoUserID stays true until that Uid has a
     * positive VAL, and Connect sets it back to true on every connect.
     */
    public String UserID;
    public boolean NoUserID;
    /**
     * Used only by Connect(); changing either value moves every request and reply to another
     * server.
     */
    final String DM_SVRIP = "booking-host.example";
    final int DM_SVRPort = 11601;

    /**
     * Starts with an empty ID and NoUserID true, so guarded requests are dropped until the server
     * assigns an ID.
     */
    public ClsServerCtrl(BookMe ThisMi) {
        Mi = ThisMi;
        UserID = "";
        NoUserID = true;
    }

    /**
     * NoUserID is reset before the connection opens, so guarded requests wait for the new
     * session's ID. RegisterDevice is not sent here but from StatusUpdate once the state is
     * "Connected".
     */
    public void Connect() {
        NoUserID = true;
        registerListener(PackClientListener);
        Connect(DM_SVRIP, DM_SVRPort, true);
    }

    /**
     * Headers DispMsg, ShutDown, Host and APPR return at once; the remaining checks need no
     * return, because a header can equal only one of the compared strings.
     */
    ClsPacketClient.InfPacketClient PackClientListener = new ClsPacketClient.InfPacketClient() {
        @Override
        public void PacketArrival(ClsUniPack Packet) {
            String PackHdr  = Packet.Header;
            String PackBod  = Packet.Body;
            String FirstLine;
            Log.e("Easybook", "PACKET ARRIVE : " + PackHdr);
            if( PackHdr.contentEquals("DispMsg")) {
                Mi.main.SetNewScreen(new ScrMessage(Packet));
                return;
            }
            if( PackHdr.contentEquals("ShutDown")) {
                // Shutdown notice is ignored
                return;
            }
            if( PackHdr.contentEquals("Host")) {
                HostReply(PackBod, Packet);
                return;
            }
            if( PackHdr.contentEquals("APPR")) {
                EasybookReply(PackBod, Packet);
                return;
            }
            // The server can ask again for registration or location; RequestLocation sends nothing
            // while NoUserID is true.
            if( PackHdr.contentEquals("CheckID")) {
                RegisterDevice();
            }
            if( PackHdr.contentEquals("CheckLoc")) {
                RequestLocation();
            }
            if( PackHdr.contentEquals("DestLst")) {
                // The destination list is rebuilt from the packet's POP block, replacing the old
                // one before the screen is told.
                Mi.DestList = new ClsTList(Packet, "POP", 2);
                Mi.main.UpdateData(SC_DATAUPDATED);
            }
            if( PackHdr.contentEquals("Street")) {
                if( PackBod == null) PackBod = "";
                int p = PackBod.indexOf(13);
                if(p > 0) FirstLine = PackBod.substring(0, p);
                // The pickup list is always replaced, but Best is taken from row 1 only while
                // AddMode is below 10. That step sets AddMode to 1, so a later Street packet
                // overwrites Best again.
                Mi.PuAddrList = new ClsTList(Packet, "altlst", 2);
                if( Mi.AddMode < 10) {
                    Mi.AddMode = 1;
                    Mi.Best.Address = Mi.PuAddrList.GetPart(1,0);
                    Mi.Best.Zone    = Mi.PuAddrList.GetPart(1,2);
                    Mi.Best.ZoneNum = Mi.PuAddrList.GetPart(1,1);
                    Mi.Best.AID     = Mi.PuAddrList.GetPart(1,3);
                    // AddrNeedHouse is true only when row 1's tag starts with "R" and VAL of the
                    // address is 0. If Tag(1) throws, for example when it is shorter than one
                    // character, the catch leaves the flag false.
                    int i = Mi.VAL(Mi.Best.Address);
                    Mi.AddrNeedHouse = false;
                    try {
                        if( Mi.PuAddrList.Tag(1).substring(0,1).contentEquals("R") && i == 0) Mi.AddrNeedHouse = true;
                    } catch(Exception e) {};
                }
                // CurrentArea and the update notice are applied whether or not Best was changed.
                Mi.CurrentArea = Packet.SeekData("Area");
                Mi.main.UpdateData(SC_DATAUPDATED);
            }
       }

        @Override
        public void StatusUpdate(String State) {
            Log.w("Easybook", "Connection = "+State);
            if( State.contentEquals("Connected")) {
                Mi.GoodConnection = true;
                RegisterDevice();
                Mi.main.UpdateData(SC_CONNECTED);
            }
        }
    };

    /**
     * Handles the Id and CkPin bodies; any other Host body is only logged.
     */
    private void HostReply(String ThisBody, ClsUniPack Packet) {
        Log.e("Easybook", "PACKET HOST : " + ThisBody);
        if (ThisBody.contentEquals("Id")) {
            UserID = Packet.SeekData("Uid");
            // If VAL of the Uid is not positive, NoUserID stays true and no SC_REGISTERED is
            // raised. The RequestLocation and CurStat calls below then send nothing, although
            // UserID still holds the new value.
            if( Mi.VAL(UserID) > 0) {
                NoUserID = false;
                Mi.main.UpdateData(SC_REGISTERED);
            }
            Log.e("Easybook", "New ID " + UserID + " ***** " + Mi.VAL(UserID) + "  " + NoUserID);
            Mi.GoodConnection = true;
            RequestLocation();
            Mi.main.UpdateData(0);
            // Reports the current screen to the server as "SCR:" plus its name, for example
            // "SCR:Main".
            String Screen = "SCR:"+Mi.main.CurScreenName;
            CurStat(Screen);
        }
        // On "OK" the returned PinNo is passed to UnlockPin before SC_PINOK is raised; any other
        // Pin value, including a missing one, gives SC_PINBAD.
        if( ThisBody.contentEquals("CkPin")) {
            if( Packet.SeekData("Pin").contentEquals("OK")) {
                String PinNo = Packet.SeekData("PinNo");
                Mi.User.UnlockPin(PinNo);
                Mi.main.UpdateData(SC_PINOK);
            } else {
                Mi.main.UpdateData(SC_PINBAD);
            }
        }
    }

    /**
     * Not guarded by NoUserID, since registering is how the ID is obtained. It is sent on connect
     * and again whenever a CheckID packet arrives.
     */
    public void RegisterDevice() {
        Log.w("Server","Registering "+Mi.Comp.ID + " " + Mi.Comp.AppId);
        ClsUniPack Data = new ClsUniPack();
        Data.PackHeader("AppSes","New");
        Data.PackHeader("DevID", Mi.DeviceID);
        Data.PackHeader("AppID", Mi.Comp.AppId);
        Data.PackHeader("Ver", Mi.DeviceVersion);
        Data.PackHeader("CpID", "" + Mi.Comp.ID);
        Data.PackHeader("Pnum", Mi.User.PhoneNumber);
        Data.PackHeader("CName", Mi.User.Name);
        SendPacket(Data);
    }

    /**
     * SC_PINSENT is raised as soon as the packet is handed to SendPacket, before any answer
     * arrives, and the method always returns true.
     */
    public boolean ReqIdPin() {
        ClsUniPack Data = new ClsUniPack();
        Data.PackHeader("AppSes", "ReqIDPin");
        Data.PackHeader("ID", UserID);
        Data.PackHeader("Pnum", Mi.User.PhoneNumber);
        Data.PackHeader("CpID", "" + Mi.Comp.ID);
        SendPacket(Data);
        Mi.main.UpdateData(SC_PINSENT);
        return true;
    }

    /**
     * Like ReqIdPin this is unguarded, so it sends whatever UserID holds, including the empty
     * string before registration.
     */
    public void ChkIdPin(String PinNo) {
        ClsUniPack Data = new ClsUniPack();
        Data.PackHeader("AppSes", "ChkIDPin");
        Data.PackHeader("ID", UserID);
        Data.PackHeader("Pin", PinNo);
        SendPacket(Data);
    }

    /**
     * Bodies are tested in a fixed order; the first match handles the packet and returns, and an
     * unmatched body reaches the final log line.
     */
    private void EasybookReply(String ThisBody, ClsUniPack Packet) {
        Log.e("Easybook", "PACKET APPR : " + ThisBody);

        if( ThisBody.contentEquals("DispMsg")) {
            Mi.main.SetNewScreen(new ScrMessage(Packet));
            return;
        }
        if( ThisBody.contentEquals("SetupIntent")) {
            // The client secret goes into PayMeth.Token, the same field a successful CardResult
            // overwrites with CustID.
            Mi.PayMeth.Token = Packet.SeekData("ClientSecret");
            Log.e("ClientSecret:","received");
            Mi.main.UpdateData(SC_SETUPINTENTVALID);
            return;
        }
        if( ThisBody.contentEquals("Stat")) {
            // JobBooked is set for every Stat reply, but car, addresses and status are copied only
            // when the job ID is above 0. With Jid "0" the previous job's details remain.
            Mi.JobLive.JobBooked = true;
            Mi.JobLive.JID = Mi.VAL(Packet.SeekData("Jid"));
            Mi.JobLive.InfoBar = Packet.SeekData("Nfo");
            Mi.JobLive.InfoBarCol = Mi.VAL(Packet.SeekData("NfoC"));

            if(Mi.JobLive.JID > 0) {
                Mi.JobLive.Car = Packet.SeekData("Car");
                Mi.JobLive.CarNum = Mi.VAL(Packet.SeekData("CarN"));
                Mi.JobLive.Dest.Address = Packet.SeekData("JDest");
                Mi.JobLive.PickUp.Address = Packet.SeekData("JPick");
                Mi.JobLive.SetStatus(Packet.SeekData("JStat"));
            }
            String Jlist = Packet.SeekData("Jlist");
            Mi.JobList = Jlist;
            // The Jlist text is kept as received, and its VAL is used as the job count.
            Mi.JobListCount = Mi.VAL(Jlist);
            Mi.RxJobInfo = true;
            Log.e("Easybook", "STATUS " + Mi.VAL(Jlist) + " Jobs *********************************");
            // A general refresh with code 0 is sent first, then SC_JOBUPDATE.
            Mi.main.UpdateData(0);
            Mi.main.UpdateData(SC_JOBUPDATE);
            return;
        }
        if( ThisBody.contentEquals("AccResult")) {
            if( Packet.SeekData("Stat").contentEquals("Pass")) {
                Mi.main.UpdateData(SC_PAYACCACCEPT);
            } else {
                Mi.main.UpdateData(SC_PAYACCWRONG);
            }
            return;
        }
        if( ThisBody.contentEquals("CardResult")) {
            if( Packet.SeekData("Stat").contentEquals("OK")) {
                Mi.PayMeth.ViewName = Packet.SeekData("FName");
                Mi.PayMeth.Type = PayTypes.Card;
                Mi.PayMeth.Token = Packet.SeekData("CustID");
                Mi.main.UpdateData(SC_PAYACCACCEPT);
            } else {
                Mi.main.UpdateData(SC_PAYACCWRONG);
            }
            return;
        }
        if( ThisBody.contentEquals("LCard")) {
            if( Packet.SeekData("Valid").contentEquals("True")) {
                Mi.LoyaltyCard._valid  = true;
                Mi.LoyaltyCard._type  = Packet.SeekData("Type");
                Mi.LoyaltyCard._expiry= Packet.SeekData("Exp");
                Mi.LoyaltyCard._usage = Packet.SeekData("Usage");
                Mi.main.UpdateData(SC_LOYALTYCODEVALID);
                Log.e("Easybook", "** Valid card ");
            } else {
                Mi.LoyaltyCard._valid  = false;
                Mi.LoyaltyCard._reason = Packet.SeekData("Type");
                Mi.main.UpdateData(SC_LOYALTYCODEINVALID);
                Log.e("Easybook", "** Card not valid ");
            }
            return;
        }
        // Carries company options, passenger limit, payment and loyalty settings, and the same
        // availability text as the Avail reply.
        if( ThisBody.contentEquals("Setting")) {
            Mi.Comp.OptionList = Packet.SeekData("OptList");
            Mi.Comp.MaxPPL = Mi.VAL(Packet.SeekData("MaxP"));
            Mi.Comp.SetPaymentSettings(Packet.SeekData("PayOpt"));
            Mi.LoyaltyCard.SetLoyaltySettings(Packet.SeekData("LOpt"));
            // Example: CFree "3" with an empty AvailMsg gives "Free Cars 3" and leaves AvailCol
            // unchanged. A non-empty AvailMsg replaces the text and sets AvailCol from AvailC.
            Mi.Comp.Availibilty = "Free Cars " + Packet.SeekData("CFree");
            String AvailMsg = Packet.SeekData("AvailMsg");
            if( !AvailMsg.contentEquals("")) {
                Mi.Comp.Availibilty = AvailMsg;
                Mi.Comp.AvailCol = Mi.VAL(Packet.SeekData("AvailC"));
            }
            // Raised once the availability text is set, so the screen shows the new one.
            Mi.main.UpdateData(SC_AVAILDATA);
            return;
        }
        if( ThisBody.contentEquals("AV2")) { // Reply to a request for availibillity
            // Get Global Info
            Mi.MyETA = Packet.SeekData("ETA");
            // The CarD block count sizes both CarDataCnt and the array. Blocks are fetched from
            // index 1 and stored at the same index.
            int i = Packet.GetBlock("CarD");
            int j;
            Mi.CarDataCnt = i;
            Mi.CarData = new ClsCarData[i];
            for( j = 1; j < i; j++) {
                Mi.CarData[j] = new ClsCarData(Packet.GetBlockData(j));
            }
            Mi.main.UpdateData(SC_AVAILDATA);
            return;
        }
        if( ThisBody.contentEquals("Avail")) { // Reply to a request for availibillity
            // Sets RxAvailInfo and builds the availability text by the same rule as Setting, but
            // leaves loyalty settings untouched.
            Mi.Comp.RxAvailInfo = true;
            Mi.Comp.Availibilty = "Free Cars " + Packet.SeekData("CFree");
            String AvailMsg = Packet.SeekData("AvailMsg");
            if( !AvailMsg.contentEquals("")) {
                Mi.Comp.Availibilty = AvailMsg;
                Mi.Comp.AvailCol = Mi.VAL(Packet.SeekData("AvailC"));
            }
            Mi.Comp.OptionList = Packet.SeekData("OptList");
            Mi.Comp.MaxPPL = Mi.VAL(Packet.SeekData("MaxP"));
            Mi.Comp.SetPaymentSettings(Packet.SeekData("PayOpt"));
            Mi.main.UpdateData(SC_AVAILDATA);
            return;
        }
        if( ThisBody.contentEquals("JBRst")) {
            String Jlist = Packet.SeekData("Jlist");
            Mi.JobListCount = Mi.VAL(Jlist);
            Mi.JobList = Jlist;
            int JobId = Mi.VAL(Packet.SeekData("Jid"));
            String JbStat = Packet.SeekData("JbStat");
            // A job ID of 0 first sets status "FU", and only REJ, ACK, SACK or JACK replace it.
            // Any other JbStat, such as an empty one, leaves "FU".
            if(JobId == 0) {
                Mi.SetStatus("FU");
                Log.e("Easybook", "STATUS = " + JbStat + "  *********************************");
                if( JbStat.contentEquals("REJ")) {
                    Mi.SetStatus("REJ");
                    Mi.JobBook.InfoBar = Packet.SeekData("RejM");
                }
                if( JbStat.contentEquals("ACK")) {
                    Mi.SetStatus("ACK");
                }
                if( JbStat.contentEquals("SACK")) {
                    Mi.SetStatus("SACK");
                }
                if( JbStat.contentEquals("JACK")) {
                    Mi.SetStatus("JACK");
                }
            } else {
                Log.e("Easybook","BOOKED JOB STATUS CHANGE : "+JbStat);
                Mi.SetStatus(JbStat);
                // For a known job the server's status is applied as-is; JobBooked is set only for
                // "OK" and never cleared here.
                if( JbStat.contentEquals("OK")) Mi.JobBook.JobBooked = true;
                Mi.JobBook.JID = JobId;
            }
            // InfoBar is taken from RejM in every case, so a reply without RejM clears any earlier
            // message.
            Mi.JobBook.InfoBar = Packet.SeekData("RejM");
            Mi.JobBook.InfoBarCol = Mi.VAL(Packet.SeekData("NfoC"));
            Mi.main.UpdateData(SC_BOOKINGUPDATE);
            return;
        }
        // The server signals that a PIN message went out; the same code is raised locally by
        // ReqIdPin.
        if ( Packet.Body.contentEquals("SMS")) {
            Mi.main.UpdateData(SC_PINSENT);
            return;
        }
        // Nth and Est are passed through as received text, followed by SC_CARPOSUPDATE.
        if ( Packet.Body.contentEquals("JBCloc")) {
            Mi.UpdateCarPos(Packet.SeekData("Nth"), Packet.SeekData("Est"));
            Mi.main.UpdateData(SC_CARPOSUPDATE);
            return;
        }
        if ( Packet.Body.contentEquals("SerData")) {
            // Server return with the search result
            Mi.HasSerResult = false;
            // The block count minus one is the number of matches. Example: GetBlock returns 4, so
            // ResultCount is 3 and SerResult[0..2] receive blocks 1 to 3. With a count of 1 or
            // less, HasSerResult stays false and the old SerResult array is kept.
            int ResultCount = Packet.GetBlock("MatchLst") - 1;
            if( ResultCount > 0) {
                Mi.HasSerResult = true;
                Mi.SerResult = new String[ResultCount];
                int i = 0;
                int j = 0;
                // Put all results in array, blocks are numbered from 1
                while( i < ResultCount) {
                    Mi.SerResult[i] = Packet.GetBlockData(++j);
                    i = i + 1;
                }
            }
            Mi.main.UpdateData(SC_SEARCHRESULT);
            return;
        }
        // Unlike Stat, this copies car and job fields even when Jid is 0, and it moves the car
        // position before applying Stat.
        if( Packet.Body.contentEquals("JBupd")) {
            Log.e("Easybook","Result "+Packet.Body);
            Mi.JobLive.JID = Mi.VAL(Packet.SeekData("Jid"));
            Mi.JobLive.InfoBar = Packet.SeekData("Nfo");
            Mi.JobLive.InfoBarCol = Mi.VAL(Packet.SeekData("NfoC"));
            Mi.JobLive.Car = Packet.SeekData("Car");
            Mi.JobLive.CarNum = Mi.VAL(Packet.SeekData("CarN"));
            Mi.UpdateCarPos(Packet.SeekData("Nth"), Packet.SeekData("Est"));

            Log.e("Easybook","Update Job>"+Mi.JobLive.StatText());
            Log.e("Easybook","locate " + Packet.SeekData("Nth") +","+ Packet.SeekData("Est"));

            Mi.SetStatus(Packet.SeekData("Stat"));
            Mi.main.UpdateData(SC_JOBUPDATE);
            return;
        }

        // Unknown APPR bodies are only logged, and no UpdateData call is made for them.
        Log.e("Easybook", "******* PACKET UNPROCCESSED **** "+Packet.Header + "."+Packet.Body);
    }

    /**
     * Guarded by NoUserID, so a card entered before registration is never checked and no loyalty
     * code is raised.
     */
    public void CheckLoyalty(String CardNo) {
        if (NoUserID) {
            return;
        }
        ClsUniPack Data = new ClsUniPack();
        Data.PackHeader("App", "LCard");
        Data.PackHeader("ID", UserID);
        Data.PackHeader("CardNo", CardNo);
        SendPacket(Data);
        Log.e("Easybook", "** CheckLoyalty : " + CardNo + "**");
    }

    /**
     * Builds and sends the packet through Mi.Server rather than this object's own UserID and
     * SendPacket.
     */
    public void ReqSetupIntent() {
        if (NoUserID) {
            return;
        }
        ClsUniPack Data = new ClsUniPack();
        Data.PackHeader("App", "SCli");
        Data.PackHeader("ID", Mi.Server.UserID);
        Data.PackHeader("Req", "SetupIntent");
        Mi.Server.SendPacket(Data);
        Log.e("Easybook", "** setupintent : ");
    }

    /**
     * Unlike the other guarded requests, a dropped search is logged with the current ID and search
     * text.
     */
    public void SearchAddr(String SearchStr) {
        ClsUniPack Data;
        if (NoUserID) {
            Log.e("Easybook","Search NO ID "+UserID+"."+SearchStr);
            return;
        }

        Data = new ClsUniPack();
        Data.PackHeader("App", "AddSer");
        Data.PackHeader("Addr", SearchStr);
        Data.PackHeader("ID", UserID);
        SendPacket(Data);
    }

    /**
     * The request asks for "Get2" and includes the phone number with the ID.
     */
    public void GetStatus() {
        if (NoUserID) {
            return;
        }
        ClsUniPack Pack = new ClsUniPack();
        Pack.PackHeader("App", "Stat");
        Pack.PackHeader("Stat", "Get2");
        Pack.PackHeader("ID", UserID);
        Pack.PackHeader("Pnum", Mi.User.PhoneNumber);
        SendPacket(Pack);
        Log.e("Easybook", "*****  Get Status *******");
    }

    /**
     * Sends the current GPS coordinates so the server can report availability for that position.
     */
    public void GetAvail() {
        if (NoUserID) {
            return;
        }
        ClsUniPack Pack = new ClsUniPack();
        Pack.PackHeader("App", "Avail");
        Pack.PackHeader("ID",   UserID);
        Pack.PackHeader("Avail","Get");
        Pack.PackHeader("Lat", "" + Mi.GPS.Latitude);
        Pack.PackHeader("Lon", "" + Mi.GPS.Longitude);
        SendPacket(Pack);
        Log.e("Easybook", "*****  Get Avail *******");
    }

    public void GetSettings() {
        ClsUniPack Pack;
        if (NoUserID) {
            return;
        }
        Pack = new ClsUniPack();
        Pack.PackHeader("App", "GSetting");
        Pack.PackHeader("ID", UserID);
        SendPacket(Pack);
        Log.e("Easybook", "*****  STAT Settings *******");

    }

    /**
     * Sends provider, accuracy and coordinates as text; HostReply calls this right after a new ID,
     * and the server can ask for it with CheckLoc.
     */
    public void RequestLocation() {
        if (NoUserID) {
            return;
        }
        ClsUniPack Data = new ClsUniPack();
        Data.PackHeader("App", "Loc");
        Data.PackHeader("ID", UserID);
        Data.PackHeader("Loc", Mi.GPS.Provider);
        Data.PackHeader("LocAc", "" + Mi.GPS.Accuracy);
        Data.PackHeader("Lat", "" + Mi.GPS.Latitude);
        Data.PackHeader("Lon", "" + Mi.GPS.Longitude);
        SendPacket(Data);
    }

    /**
     * Sends the same location fields as RequestLocation under the "Comps" request.
     */
    private void RequestCompList() {
        ClsUniPack Data;

        if (NoUserID) {
            return;
        }
        Data = new ClsUniPack();
        Data.PackHeader("App", "Comps");
        Data.PackHeader("ID", UserID);
        Data.PackHeader("Loc", Mi.GPS.Provider);
        Data.PackHeader("LocAc", "" + Mi.GPS.Accuracy);
        Data.PackHeader("Lat", "" + Mi.GPS.Latitude);
        Data.PackHeader("Lon", "" + Mi.GPS.Longitude);
        SendPacket(Data);
    }

    /**
     * Same location payload again, under the "Avil2" request.
     */
    public void RequestAvailableData2() {
        if (NoUserID) {
            return;
        }
        ClsUniPack Data = new ClsUniPack();
        Data.PackHeader("App", "Avil2");
        Data.PackHeader("ID", UserID);
        Data.PackHeader("Loc", Mi.GPS.Provider);
        Data.PackHeader("LocAc", "" + Mi.GPS.Accuracy);
        Data.PackHeader("Lat", "" + Mi.GPS.Latitude);
        Data.PackHeader("Lon", "" + Mi.GPS.Longitude);
        SendPacket(Data);
    }

    /**
     * Uses the car number and job ID last stored in JobLive by Stat or JBupd; before any job they
     * are sent as whatever JobLive holds.
     */
    public void RequestCarLoc() {
        if (NoUserID) {
            return;
        }
        ClsUniPack Data = new ClsUniPack();
        Data.PackHeader("App", "CarLoc");
        Data.PackHeader("ID", UserID);
        Data.PackHeader("Car", "" + Mi.JobLive.CarNum);
        Data.PackHeader("Jid", "" + Mi.JobLive.JID);
        SendPacket(Data);
    }

    /**
     * Sends a free-form command tagged with the live job's car and job ID, under the same NoUserID
     * guard.
     */
    public void Instruction(String HostCommand) {
        if (NoUserID) {
            return;
        }
        ClsUniPack Data = new ClsUniPack();
        Data.PackHeader("App", "Command");
        Data.PackHeader("ID", UserID);
        Data.PackHeader("Cmd", HostCommand);
        Data.PackHeader("Car", "" + Mi.JobLive.CarNum);
        Data.PackHeader("Jid", "" + Mi.JobLive.JID);
        SendPacket(Data);
    }

    /**
     * Sends a free-text notice; HostReply uses it to report the current screen name.
     */
    public void CurStat(String MyStat) {
        if (NoUserID) {
            return;
        }
        ClsUniPack Data = new ClsUniPack();
        Data.PackHeader("App", "Noti");
        Data.PackHeader("ID", UserID);
        Data.PackHeader("Nofi", MyStat);
        SendPacket(Data);
    }

    /**
     * Not guarded by NoUserID, so a booking can go out with an empty UserID. All job, pickup,
     * destination and GPS fields are read from shared state at the moment of the call.
     */
    public void BookJob() {
        ClsUniPack Data = new ClsUniPack();
        Data.PackHeader("App", "Book");
        Data.PackHeader("CName", Mi.User.Name);
        Data.PackHeader("Addr", Mi.JobBook.PickUp.Address);
        Data.PackHeader("PZone", Mi.JobBook.PickUp.ZoneNum);
        Data.PackHeader("PAid", Mi.JobBook.PickUp.AID);
        Data.PackHeader("Dest", Mi.JobBook.Dest.Address);
        Data.PackHeader("DZone", Mi.JobBook.Dest.ZoneNum);
        Data.PackHeader("DAid", Mi.JobBook.Dest.AID);
        Data.PackHeader("Pnum", Mi.User.PhoneNumber);
        Data.PackHeader("PPL", ""+Mi.JobBook.NumPPL);
        Data.PackHeader("Com", Mi.JobBook.Comment);
        Data.PackHeader("Time", Mi.JobBook.PickUpTime);
        Data.PackHeader("Date", Mi.JobBook.PickUpDate);
        Data.PackHeader("Opts", Mi.JobBook.Opts);
        // PayBy is used only when PayIndex is 0 or less; a positive index takes the type from
        // GetPaymentMethod.
        PayTypes PTypes = Mi.JobBook.PayBy;
        if (Mi.JobBook.PayIndex > 0) {
            PTypes = Mi.GetPaymentMethod(Mi.JobBook.PayIndex).Type;
        }
        // Account and Card read their credentials from PayMethods[PayIndex]. Example: PayIndex 0
        // with PayBy Card sends the token of PayMethods[0]; ChipPin sends only "CP", and other
        // types add no Pay header.
        switch (PTypes) {
            case Account:
                Data.PackHeader("Pay", "Acc");
                Data.PackHeader("Acc", Mi.PayMethods[Mi.JobBook.PayIndex].ACCName);
                Data.PackHeader("Pwd", Mi.PayMethods[Mi.JobBook.PayIndex].Password);
                break;
            case Card:
                Data.PackHeader("Pay","Crd");
                Data.PackHeader("Tok", Mi.PayMethods[Mi.JobBook.PayIndex].Token);
                break;
            case ChipPin:
                Data.PackHeader("Pay", "CP");
                break;
        }
        // The loyalty code is added only when the card is both active and validated by an earlier
        // valid LCard reply.
        if( Mi.LoyaltyCard._active && Mi.LoyaltyCard._valid) {
            Log.e("Easybook","LCard : " + Mi.JobBook.LoyaltyCode);
            Data.PackHeader("LCard", "" + Mi.JobBook.LoyaltyCode);
        }
        // The company ID is sent as Pref and the company app ID as AppID, alongside the device's
        // location.
        Data.PackHeader("Pref", "" + Mi.Comp.ID);
        Data.PackHeader("AppID", Mi.Comp.AppId);
        Data.PackHeader("Loc", Mi.GPS.Provider);
        Data.PackHeader("LocAc", "" + Mi.GPS.Accuracy);
        Data.PackHeader("Lat", "" + Mi.GPS.Latitude);
        Data.PackHeader("Lon", "" + Mi.GPS.Longitude);
        Data.PackHeader("ID", UserID);
        SendPacket(Data);
    }
}
