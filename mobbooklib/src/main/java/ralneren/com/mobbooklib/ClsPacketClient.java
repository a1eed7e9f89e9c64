/*
 * Keeps a TCP link to one host and port and trades text frames over it. Outgoing frames gather in
 * OutBuff and are written in one go once IsConnected is set. Meanwhile the background task
 * ClsSocket connects with a 5 second timeout and reads chunks; after a drop it waits 5 seconds and
 * tries again until Running is cleared. Received text reaches InBuff through onProgressUpdate,
 * where PackCheck cuts out each frame from a 0x01 to the next 0x04 and CheckBuffer hands each one
 * to the listener as a ClsUniPack.
 */
package ralneren.com.mobbooklib;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class ClsPacketClient {

    /**
     * Replaced by each new task started in DoConnect, and set to null by CloseConnection.
     */
    private ClsSocket ClientSocket;
    public String IPAddress;
    public long IPPort;
    /**
     * Set true by the background task once the socket connects and false when the read loop ends;
     * read by SendPacket on the caller's thread, hence volatile.
     */
    public volatile boolean IsConnected;
	private volatile boolean IsWaitOnCon;
    /**
     * Loop flag of the background task; the task sees it cleared only after its current blocking
     * read or reconnect sleep returns.
     */
    private volatile boolean Running;
    /**
     * Received text not yet cut into frames; only touched from onProgressUpdate, so always on the
     * UI thread.
     */
    private String InBuff;
    /**
     * Frame delimiters compared as char codes: a frame runs from Soheader through EndTrans
     * inclusive.
     */
    static final int Soheader=01;
    static final int SoTX=02;
    static final int EndTX=03;
    static final int EndTrans=04;
    /**
     * Pending outgoing text; changed only inside the synchronized SendPacket and Requeue.
     */
    private String OutBuff = "";
	private boolean KeepAlive;
	private InfPacketClient mListener = null;	
 	
   /**
    * Both callbacks are made from onProgressUpdate, so on the thread that runs AsyncTask progress
    * updates.
    */
   public interface InfPacketClient { 
		void PacketArrival(ClsUniPack ip);
		void StatusUpdate(String stat); 
		}
	public void registerListener(InfPacketClient listener) { 
		mListener = listener; 
		} 	
    public void SendQuick(String Head,String Body) {
    	ClsUniPack ipac=new ClsUniPack();
    	ipac.PackHeader(Head, Body);
    	SendPacket(ipac);
    }
    /**
     * Appends to whatever is still queued, so frames queued while offline go out together, ahead
     * of this one.
     */
    public synchronized void SendPacket(ClsUniPack Ipac) {  
    	OutBuff=OutBuff+ Ipac.PacketToSend();
    	if (IsConnected )  { 
    		ClientSocket.SendDataToNetwork(OutBuff);
    		OutBuff="";
    	} else {
    		// Starts the background task unless one is already connecting or reconnecting.
    		DoConnect();
    	}
    }

    public void SetConnection(String address, long Port) {
          IPAddress=address; IPPort=Port; KeepAlive=false;  }
    public void Connect(String address, long port,boolean KeepOpen) {
        IPAddress=address; IPPort=port; KeepAlive=KeepOpen; DoConnect(); }
     /**
      * Shutting the socket's streams unblocks the read, so the read loop ends and, with Running
      * cleared, no reconnect follows.
      */
     public void CloseConnection() {
    	 Running=false; KeepAlive=false; IsConnected=false;
    	 if (ClientSocket!=null) ClientSocket.SocketClose();   
    	 ClientSocket=null; 
     	}
    
    /**
     * Prepends rather than appends, so data whose write failed goes out before anything queued
     * since.
     */
    private synchronized void Requeue(String Data) {
    	OutBuff=Data+OutBuff;
    }

    public void ResumeConnection() {
    }
    
    /**
     * Unlike CloseConnection, this leaves the socket open; the task stops only after its current
     * read or sleep ends.
     */
    public void ShutDown() {
    	Running=false;
    }
    private void DoConnect() { 
    	// A task that has not finished goes on trying by itself; a second one would wait behind it.
    	if (ClientSocket!=null && ClientSocket.getStatus()!=AsyncTask.Status.FINISHED) return;
    	Log.i("Easybook","Do Connect");
    	ClientSocket  = new ClsSocket ();
    	ClientSocket.execute();
    }
    private  void CheckBuffer() { 
    	
    	String mypack=PackCheck();
    	
    	// Loops until PackCheck finds no complete frame, so several frames arriving in one chunk
    	// are each delivered.
    	while (mypack!="") {   
    		ClsUniPack ipac=new ClsUniPack(mypack);
    		if (mListener!=null) mListener.PacketArrival(ipac);
    		mypack=PackCheck();
    	}
    }
    /**
     * Returns one whole frame and removes it from InBuff, or "" if none is complete. E.g. with
     * InBuff x x 0x01 A B 0x04 0x01 C, St is 2 and Ed is 5; the result is 0x01 A B 0x04 and InBuff
     * becomes 0x01 C, which is kept until its 0x04 arrives.
     */
    private  String PackCheck() {
    	String s="";
    	int St,Ed;
    	St=InBuff.indexOf(Soheader);
    	  if (St==-1) return "";
    	// The search for 0x04 starts at St; bytes before the 0x01 are dropped with the frame.
    	Ed=InBuff.indexOf(EndTrans, St);
    	 if (Ed==-1) return "";
      	 try {
		 s=InBuff.substring(St, Ed+1);
		 InBuff=InBuff.substring(Ed+1);
    	 } catch (Exception e) {s="";}    	
    	return s;
    }
     
    
    private class ClsSocket extends AsyncTask<Void, String, Boolean  > {
        
        Socket nsocket; OutputStream nos; InputStream nis;
         
        /**
         * Shuts down both directions without closing, which unblocks the reader; the read loop's
         * finally block does the closing.
         */
        public void SocketClose() {
        	Log.i("SSPipe", "Closing I/O"); 
        	if (nsocket==null) return;
        	try { 
        		nsocket.shutdownOutput(); 
        		Log.i("SSPipe","Closed Out Socket");
        	} catch (IOException e) {Log.e("SSPipe","Error When Closing Out Socket");} 
        	try {
        		nsocket.shutdownInput(); 
        		Log.i("SSPipe","Closed In Socket");
        	} catch (IOException e) {Log.e("SSPipe","Error When Closing In Socket");} 	
        } 
        private void SendDataToNetwork(final String cmd) {  
         	// Written on its own thread, as Android allows no network I/O on the UI thread. Data
         	// that is not written goes back to the front of OutBuff, to go out with the next send.
         	new Thread(new Runnable() { public void run() {
      	  try { 
       		  if (nsocket.isConnected()) {
      			  Log.d("SSPipe", "SendDataToNetwork: Writing received message to socket");
      			  nos.write(cmd.getBytes()); 
      		  } else { Log.w("SSPipe","SendDataToNetwork: Cannot send message. Socket is closed"); Requeue(cmd); }
      	 } catch (Exception e)   {
      		 Log.w("SSPipe","SendDataToNetwork: Message send failed. "+e.toString() ) ; Requeue(cmd);} 
   	  try { nos.flush();
   	  } catch (Exception e) {Log.e("SSPipe","FlushFailed");}
         	} }).start();
       }                

        /**
         * An empty string is a status signal from the background task; any other string is
         * received text.
         */
        protected void onProgressUpdate(String... datIN) {
       	     String StrNew=datIN[0];
       	     if  (StrNew.length()==0) {
   				if (IsConnected) {  if (mListener!=null) mListener.StatusUpdate("Connected");
   									Log.w("SSPipe",">>>>>>>>Connected "+IPAddress+":"+IPPort); 
   				} else  	Log.w("SSPipe",">>>>>>>>No Connect "+IPAddress+":"+IPPort);
       	    	} else {
    	            InBuff=InBuff+StrNew;
       	            CheckBuffer(); 
       	     		} 
        }            
         /**
          * On failure the half-made socket is closed and false returned, so doInBackground goes on
          * to its reconnect wait.
          */
         private boolean MakeConnection() {
    				try {  Log.i("SSPipe","Creating socket to "+IPAddress+":"+IPPort+"  ***************");
       	    	       SocketAddress sockaddr = new InetSocketAddress(IPAddress,(int)IPPort);     
       	    	       nsocket = new Socket();    
       	      	 	   nsocket.connect(sockaddr, 5000); //5 second timeout
       	 
       	    	       if (nsocket.isConnected()) { IsConnected=true;IsWaitOnCon=false;
       	    	       Log.i("SSPipe","Connected");	    	        
       	    	       return true;
       	    	       }
    				
    		      } catch (Exception e) {
    		    	  Log.i("SSPipe","Close After Error");
    		    	  try {nsocket.close(); } catch (IOException ioe) {} 
    			      	   		catch (Exception ioe) {}   
    		      } 
    				Log.i("SSPipe","Return Connect False");
    				return false; 
         	 }
         private void MainReadLoop() {  Log.i("SSPipe","Starting Main Read"); 
         try {
         if (nsocket.isConnected()) { Log.i("SSPipe","PIP:GetStreams");
         nis = nsocket.getInputStream();
	     nos = nsocket.getOutputStream();
  	     IsConnected=true;
	     // Empty progress tells the UI thread the link is up.
	     super.publishProgress("");
	     Log.d("SSPipe","PIP:Ready For Data...");
    		int read; String Tstr;byte[] tempdata;
    		byte[] buffer = new byte[4096];
         			
         		     		read = nis.read(buffer, 0, 4096); // This is blocking
      	    		// Running is checked only after each read returns.
      	    		while (read != -1 & Running) {
      	    			 tempdata = new byte[read];
      	    			System.arraycopy(buffer, 0, tempdata, 0, read);
      	    			  Log.d("SSPipe","PIP:Got some data");
      	    			 // Cp1252 maps each byte to one char, so 0x01 and 0x04 keep their codes; a
      	    			 // frame split across reads is joined again in InBuff.
      	    			 Tstr=new String(tempdata,"Cp1252");
  	                   	 super.publishProgress(Tstr);
      	    			read = nis.read(buffer, 0, 4096);// This is blocking
      	    		}
  	     }
         Log.d("SSPipe","PIP:Exit");
         } catch (Exception e) { Log.i("SSPipe","Failed Read loop "+e.toString());} 
 	     finally {
  	    	    try { nis.close(); nos.close(); nsocket.close();
  	    	    } catch (IOException ioe) {Log.i("SSPipe","Failed closeing "+ioe.toString());}
  	    	   		catch (Exception ioe) {Log.i("SSPipe","Failed closeing "+ioe.toString());}   
  	     	 } 
         }
        /**
         * Runs on the task's worker thread: connect, read until the link drops, report it, wait 5
         * seconds, and repeat while Running.
         */
        @Override
        protected Boolean doInBackground(Void... params) {  
        	 Running=true;
        	 Log.i("SSPipe","Starting Connection");
        	while (Running) {
        		Log.i("SSPipe","Make Connection"); 
        		IsWaitOnCon=true;
        		if (MakeConnection() ){
        			Log.i("SSPipe","Start Read Loop"); 
        			MainReadLoop(); 
	    	     	if (Running) IsWaitOnCon=true;
	    	      	Log.i("SSPipe","Exit Read Loop"); 
        		}
	    	     	IsConnected=false; 
	    	     	Log.i("SSPipe","Connection Down");	    	     	
	       	     	// Published after every pass, failed connects included; onProgressUpdate only
	       	     	// logs it, as StatusUpdate is called just for the connected case.
	       	     	super.publishProgress("");
      	     	  	if (Running) {
      	     	  		try { Log.i("SSPipe","Waiting On ReConnection");Thread.sleep(5000);  
      	     	  		} catch (InterruptedException ie) {} 
      	     	  	} 	 
      	    	   IsWaitOnCon=false; 
      	     	 }
       		 
        	Log.i("SSPipe","FINISHED With Packet Client");
        	return null;
        }
    }
 
}
