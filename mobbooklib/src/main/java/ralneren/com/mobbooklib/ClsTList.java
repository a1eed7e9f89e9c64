/*
 * Holds a 1-based table of tag, data and auxiliary strings, usually filled from a packet block in
 * which the first idWidth characters of each entry are its tag and the rest are its data. Slot 0
 * is unused, so entries run from 1 to Size-1, and lookups by tag or data scan that range and
 * return "" or 0 when nothing matches. GetPart splits an entry's data on character 31 to reach its
 * fields.
 */
package ralneren.com.mobbooklib;

public class ClsTList

    {
        /**
         * Looks at Str = "Etag#Edata<FS>RTag#Rdata"
         * Data is stored with independant Tag and Data strings
         * To search by RTag requires unwanted data to be extracted
         * RDATA is the sortable to do this set numTag = length of tag
         * Always use GetPart to fetch data by RREF
         */

        private String[] TRef;
        private String[] TData;
        private String[] TAux;
        public int Size;
        private int idWidth;

        public ClsTList(ClsUniPack Packet,String DataType,int IdWidth){
            idWidth = IdWidth;
            ExtractBlock(Packet,DataType);
        }

        public ClsTList(int size,int IdWidth){
            SetSize(size, IdWidth);
        }

        public ClsTList() {
            SetSize(0, 0);
        }

        public String Tag(int Idx){
            if (Idx<0) return "";
            // Entries run from 1 to Size-1.
            if (Idx >= Size) return "";
            return TRef[Idx];
        }

        public void SetSize(int size, int IdWidth) {

            Size = size;
            idWidth = IdWidth;
            // Arrays hold size+1 slots so that index Size can be addressed; ExtractBlock leaves
            // that slot null.
            TData = new String[size + 1];
            TRef = new String[size + 1];
            TAux = new String[size + 1];
        }

        public void SetData(int Idx, String data, String tag, String Aux) {
            TRef[Idx] = tag;
            TData[Idx] = data;
            TAux[Idx] = Aux;
        }

        public String GetRef(String Name) {
            for (int n = 1; n < Size; n++)
                if (Name.contentEquals(TData[n]))
                    return TRef[n];
            return "";
        }

        public String GetData(String tag) {
            for (int n = 1; n < Size; n++)
                if (tag.contentEquals(TRef[n]))
                    return TData[n];
            return "";
        }

        public String GetAux(String tag) {
            for (int n = 1; n < Size; n++)
                if (tag.contentEquals(TRef[n]))
                    return TAux[n];
            return "";
        }

        public int GetIndex(String tag) {
            for (int n = 1; n < Size; n++)
                if (tag.contentEquals(TRef[n]))
                    return n;
            // 0 doubles as not-found, since entries start at 1.
            return 0;
        }

        public String GetPart(int Idx, int Part) {
            // GetPart(RefIdx,Partnumber)

            String tmp;
            String[] parts;

            // Idx equal to Size passes this check but reads the null spare slot, which the catch
            // turns into ""; a Part beyond the fields also returns "".
            if (Idx>Size) return "";

            try {
                tmp = TData[Idx];
                parts = tmp.split(Character.toString((char) 31));
                return parts[Part];
            } catch (Exception ex) {
                return "";
            }
        }

        public void ExtractBlock(ClsUniPack Packet, String DataType) {
            int xb = Packet.GetBlock(DataType);
            SetSize(xb,idWidth);
            // With idWidth 4, block entries "0001Alpha" and "0002Beta" give GetBlock 3, Size 3,
            // TRef[1] "0001" and TData[1] "Alpha"; each entry must be at least idWidth characters
            // long, or substring throws.
            for (int n = 1;n< xb;n++){
                String tmp = Packet.GetBlockData(n) ;
                TRef[n] = tmp.substring(0,idWidth);
                TData[n] = tmp.substring(idWidth);
            }
        }


    };
