/*
 * Builds and parses packets made of fields, each written as SOH, tag, STX, value, ETX, with EOT
 * added on sending. Writers append fields to RawPack, or prepend one with AddHeaderFront, and
 * PacketToSend adds Footer and EOT. Readers work on RawPack: DecodePack sets Header and Body to
 * the first field's tag and value, SeekData finds a field by tag, NextData continues after it, and
 * GetBlock splits a value on character 7. SeekData, NextData and GetBlock share SeekPos and Body,
 * so each call changes what the next one sees.
 */
package ralneren.com.mobbooklib;

import android.util.Log;

public class ClsUniPack {

    // Char Markers
    final char ChrSoH = 1;       // Start of Heading Marker
    final char ChrSTX = 2;       // Start of TeXt Marker , SoH = Header , STX = Packet
    final char ChrEndTX = 3;
    final char ChrEndTrans = 4;
    final char ChrBlockDiv = 7;

    String RawPack;

    String Header;
    String Body;
    String Footer;

    public int BlockCount;
    private String Block[];

    int SeekPos;
    boolean EndOfSeek;

    public ClsUniPack(){

        RawPack = "";
        Header = "";
        Body = "";
        Footer = "";

    };

    public ClsUniPack(String Packet){

        // A non-empty packet must start with one marker character and contain STX and then ETX, or
        // DecodePack's substring throws.
        if (Packet.compareTo("")!=0){

            Header = "";
            Footer = "";
            RawPack = Packet;
            DecodePack(Packet);
        } else {

            RawPack = "";
            Header = "";
            Body = "";
            Footer = "";

        }

    }

    public void DecodePack(String Packet){

        // extract head until STX
        int xp = Packet.indexOf(ChrSTX);
        Header = Packet.substring(1,xp);
        // Searches RawPack rather than the argument, so RawPack must be set first, as the
        // constructor does.
        int xp2 = RawPack.indexOf(ChrEndTX,xp);
        Body = RawPack.substring(xp+1,xp2);

    }

    public String SeekData(String Tag){

        // For RawPack SOH Host STX Id ETX SOH Uid STX 42 ETX, SeekData("Uid") returns "42", moves
        // SeekPos past that ETX and replaces Body; bracketing the tag keeps Uid from matching
        // inside a longer tag such as XUid. A missing tag and an empty value both return "".
        String Sertag = ChrSoH+Tag+ChrSTX;
        int TagPos = RawPack.indexOf(Sertag);

        if (TagPos ==-1){
            SeekPos = 0;
            EndOfSeek = true;
            Body = "";
            return "";
        } else {

            int xp = RawPack.indexOf(ChrSTX,TagPos);
            int xp2 = RawPack.indexOf(ChrEndTX,TagPos);
            SeekPos = xp2+1;
            EndOfSeek = false;
            try {
                Body = RawPack.substring(xp + 1, xp2);
            } catch (Exception ex) {
                Body = "";
                Log.e("Easybook","EX ******** SEEKING DATA ********");
            }
            return Body;
        }
    }

    public String NextData(){

        int xp = RawPack.indexOf(ChrSTX,SeekPos);
        if (xp ==-1){
            EndOfSeek = true;
            return "";
        } else {
            int xp2 = RawPack.indexOf(ChrEndTX,SeekPos);
            SeekPos = xp2+1;
            try {
                return RawPack.substring(xp + 1, xp2);
        } catch (Exception ex) {
                Log.e("Easybook","EX ******** SEEKING NEXT DATA ********");
                return "";
            }
        }
    }

    public int  GetBlock(String Tag){

        BlockCount = 0;
        String xdata = SeekData(Tag);
        if (!xdata.contentEquals("")){
            Block = xdata.split(String.valueOf(ChrBlockDiv));
            // The count is parts plus one, matching 1-based GetBlockData; split drops trailing
            // empty strings, so the divider that BlockWrite leaves after the last entry adds no
            // part.
            BlockCount = Block.length + 1;
        }
        return  BlockCount;
    }

    public String GetBlockData(int x){
        String tmp ;
        try{
            // x is 1-based; an out-of-range index returns "".
            tmp = Block[x - 1];
        } catch(Exception ex){
            Log.e("Easybook","BLOCK=**FAIL**");
            tmp = "";
        }
        return tmp;
    }


    public String PacketToSend(){

        String OutputStr = RawPack+Footer+ChrEndTrans;
        return OutputStr;
    }


    public void PackHeader(String mHead,String mBody){
        RawPack = RawPack+ ChrSoH +mHead+ ChrSTX +mBody+ ChrEndTX;
    }

    public void AddHeaderFront(String mHead,String mBody){
        RawPack = ChrSoH +mHead+ ChrSTX +mBody+ ChrEndTX +RawPack;
    }

    public void AddHeader(String mHead,int mBody){
        PackHeader(mHead,""+mBody);
    }

    public void BlockWrite(String mData){
        RawPack = RawPack+mData+ ChrBlockDiv;
    }

    public void BlockClose(){
        RawPack = RawPack+ ChrEndTX;
    }

}
