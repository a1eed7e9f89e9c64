/*
 * Holds a 1-based table of entries, each with a tag, data and auxiliary string kept in three
 * parallel arrays of Size+1 slots, so slot 0 is unused. The table is filled either through SetData
 * or from a ClsUniPack block, where an entry's first idWidth characters become the tag and the
 * rest becomes the data. Lookups scan slots 1 to Size-1 in order and return the first match. With
 * no match they return an empty string, or index 0 from GetIndex.
 */
package uk.co.belbemex.bookingapplibrary;

public class ClsTList {
	public int Size;
	private int idWidth;
	private String [] TRef;
	private String [] TData;
	private String [] TAux;
	public ClsTList(ClsUniPack Packet, String DataType,int IdWidth) {
		idWidth = IdWidth;
		ExtractBlock(Packet,DataType);
	}
	public ClsTList(int TSize,int IdWidth) {
		SetSize(TSize,IdWidth);
	}	
	public ClsTList() {
		SetSize(0,0);
	}	
	public String Tag(int Idx) {
		if (Idx<0) return "";
		// Idx equal to Size is accepted because the arrays hold Size+1 slots.
		if (Idx > Size ) return "";
		return TRef[Idx];
	}
	public void SetSize(int TSize,int IdWidth) {
		Size = TSize;
		idWidth = IdWidth;
		TData = new String[TSize+1];
		TRef = new String[TSize+1];
		TAux = new String[TSize+1];
	}
	public void SetData(int Idx, String data,String tag, String Aux) {
			TRef[Idx] = tag;
			TData[Idx] = data;
			TAux[Idx] = Aux;
	}
	public String GetRef(String Name) {
		for (int x =1;x<Size;x++) {
			if (Name.contentEquals(TData[x])) { return TRef[x]; } 
		}
		return "";
	}
	public String GetData(String tag) {
		for (int x =1;x<Size;x++) {
			if (tag.contentEquals(TRef[x])) {
					return TData[x];
			} 
		}
		return "";
	}
	public String GetAux(String tag) {
		for (int x =1;x<Size;x++) {
			if (tag.contentEquals(TRef[x])) {
					return TAux[x];
			} 
		}
		return "";
	}
	public int GetIndex(String tag) {
		for (int x =1;x<Size;x++) {
			if (tag.contentEquals(TRef[x])) {
					return x;
			} 
		}
		return 0;
	}

	// parts of an entry are separated by the unit separator character
	public String GetPart(int Idx,int Part) {
		if (Idx > Size) return "";
		try {
			String [] Blocks = TData[Idx].split(Character.toString('\u001f'));
			return Blocks[Part]; 
		} catch (Exception e) { }
		return "";
	}		
	public void ExtractBlock(ClsUniPack Packet, String DataType) {	
		int Bcount;
		Bcount= Packet.GetBlock(DataType);
		SetSize(Bcount,idWidth);
		// GetBlock reports the block count plus one, so a section with three blocks gives Bcount 4
		// and fills slots 1 to 3.
		for (int x=1;x<Bcount;x++) {
			String Entry = Packet.GetBlockData(x);  
			// The tag is a fixed-width prefix, so an entry shorter than idWidth throws here.
			TRef[x] = Entry.substring(0, idWidth);
			TData[x] = Entry.substring(idWidth);
		}
	}	
}
