/*
 * Builds and parses a text packet of tagged sections, each written as SOH, tag, STX, body, ETX,
 * where a body may be split into blocks by the 0x07 divider. Writers append sections to RawPack
 * with PackHeader or AddHeaderFront, or add blocks with BlockWrite followed by BlockClose.
 * PacketToSend then adds the footer and an end-of-transmission character. Readers construct the
 * object from a received string, then call SeekData to find a tag, NextData to walk the following
 * bodies, and GetBlock and then GetBlockData to read a body's blocks. SeekPos and Block carry
 * state between these calls, so the calls depend on this order.
 */
package uk.co.belbemex.bookingapplibrary;

import android.util.Log;

public class ClsUniPack {
	final char ChrSoH   = 0x01;
	final char ChrSTX   = 0x02;
	final char ChrEndTX = 0x03;
	final char ChrEndTrans  = 0x04;
	final char ChrBlockDiv = 0x07;
	String RawPack;
	String Header;
	String Body;
	String Footer;
	private String [] Block;
	public int BlockCount;
	int SeekPos;
	boolean EndOfSeek;
	public ClsUniPack() {
		RawPack = "";
		Header = "";
		Body = "";
		Footer="";
	}
	public ClsUniPack(String Packet) {
		if (Packet.compareTo("") != 0) 
		{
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
	public void DecodePack(String Packet) {
		int eS = Packet.indexOf(ChrSTX);
		// Header is the text between the first character and the first STX.
		Header = Packet.substring(1,eS);
		// Searches RawPack rather than Packet; the constructor assigns RawPack just before calling
		// this, so in that path both are the same string.
		int eT = RawPack.indexOf(ChrEndTX,eS);
		Body = RawPack.substring(eS+1,eT);
	}
	public String SeekData(String Tag) {
		String MyTag = ChrSoH+Tag+ChrSTX;
		int IX = RawPack.indexOf(MyTag);
		if (IX==-1) { 
			SeekPos = 0;
			EndOfSeek = true;
			Body = "";
			return "";
		}
		int ES = RawPack.indexOf(ChrSTX,IX);
		// ET is the first ETX after the tag; SeekPos is moved past it so that NextData resumes
		// with the following section.
		int ET = RawPack.indexOf(ChrEndTX,IX);		
		SeekPos  = ET + 1;
		EndOfSeek = false;
		try {
			Body = RawPack.substring(ES+1,ET);
		} catch (Exception e) {
			Body = "";
			Log.e("Easybook","EX ******** SEEKING DATA ********");
		}
		return Body;
	}
	public String NextData() {
		// The next body is returned whatever its tag; once no STX remains, EndOfSeek is set.
		int ES = RawPack.indexOf(ChrSTX,SeekPos);
		if (ES==-1) {
			EndOfSeek = true;
			return "";
		}
		int ET = RawPack.indexOf(ChrEndTX,SeekPos);		
		SeekPos  = ET + 1;
		try {
			return RawPack.substring(ES+1,ET);
		} catch (Exception e) {
			Log.e("Easybook","EX ******** SEEKING NEXT DATA ********"); }
		return "";
	}
	public int GetBlock(String Tag) {
		BlockCount = 0;
		String Data = SeekData(Tag);
		if (!Data.contentEquals("")) 
		{
			Block = Data.split(Character.toString(ChrBlockDiv));
			// The count is one more than the number of blocks, to match the 1-based loops of
			// callers. E.g. "a", divider, "b", divider splits into two pieces, because split drops
			// trailing empties, and gives 3.
			BlockCount = Block.length + 1;
		}
		return BlockCount;
	}
	public String GetBlockData(int x) {
		try {
			// x is 1-based, so block x is Block[x-1]. An out-of-range x, or no earlier successful
			// GetBlock, is logged and returns an empty string.
			return Block[x-1];
		} catch (Exception e) {
			Log.e("Easybook","BLOCK=**FAIL**");
		}
		return "";	
	}
	public String PacketToSend() {
		return RawPack + Footer + ChrEndTrans;
	}
	public void PackHeader(String mHead,String mBody) {
		RawPack = RawPack + ChrSoH + mHead + ChrSTX + mBody + ChrEndTX;
	}
	public void AddHeaderFront(String mHead,String mBody) {
		RawPack = ChrSoH + mHead + ChrSTX + mBody + ChrEndTX + RawPack;
	}
	public void AddHeader(String mHead,int mBody) {
		PackHeader(mHead,""+mBody);
	}
	public void BlockWrite(String mData) {
		// Every block gets a trailing divider, which split later discards; BlockClose ends the
		// section with ETX.
		RawPack = RawPack + mData + ChrBlockDiv;
	}
	public void BlockClose() {
		RawPack = RawPack + ChrEndTX;
	}	
}
