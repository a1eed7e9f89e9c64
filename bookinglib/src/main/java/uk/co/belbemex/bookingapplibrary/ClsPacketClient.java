/*
 * Keeps a TCP connection to a host and port on a background AsyncTask and turns received text into
 * framed packets for a listener. While Running is set, the task retries five seconds after each
 * drop. Outgoing packets are appended to OutBuff; if no socket is up, a send starts a connection
 * instead and the data waits for a later connected send. Received chunks reach onProgressUpdate on
 * the UI thread, where they are appended to InBuff and cut into packets that run from a Soheader
 * char to the next EndTrans char. Started stops a second task being made until CloseConnection or
 * ShutDown clears it.
 */
package uk.co.belbemex.bookingapplibrary;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class ClsPacketClient
{
	/**
	 * StatusUpdate gets "Connected" when a link comes up, and PacketArrival gets each complete
	 * packet; both are called from onProgressUpdate, so they run on the UI thread.
	 */
	public  interface InfPacketClient
	{
		void StatusUpdate(String MyStatus);
		void PacketArrival(ClsUniPack ArrivingPack);
	}

	private InfPacketClient mListener = null;

	public void registerListener(InfPacketClient listener)
	{ mListener = listener; }

	// State Machine Control Channels
	static final int Soheader=1;
	static final int SoTX=2;
	static final int EndTX=3;
	/**
	 * indexOf with an int looks for that char code, so in InBuff a packet starts at char 1 and
	 * ends at char 4.
	 */
	static final int EndTrans=4;

	/**
	 * InBuff holds received text not yet cut into packets, and OutBuff holds encoded packets not
	 * yet written.
	 */
	private String InBuff = "";
	private String OutBuff = "";
    private ClsSocket ClientSocket;
	public String IPAddress;
	public long IPPort;
	private boolean KeepAlive;
	// Status Indicators
	public volatile boolean IsConnected;
	/**
	 * True while the task is connecting or waiting to retry.
	 */
	private volatile boolean IsWaitOnCon;
	private volatile boolean Running;
	/**
	 * Set by DoConnect and cleared only by CloseConnection or ShutDown, even if the task's loop
	 * has already ended.
	 */
	private volatile boolean Started;


	public void SendQuick(String Head , String Body)
	{
		ClsUniPack Ipac = new ClsUniPack();
		Ipac.PackHeader(Head,Body);
		SendPacket(Ipac);
	}

    /**
     * Synchronized with Requeue, so this append and a sender thread putting failed data back
     * cannot interleave. Example: with "A" requeued after a failed write, sending "B" makes
     * OutBuff "AB", and the next connected send writes both.
     */
    public synchronized void SendPacket(ClsUniPack Ipac)
    {

        OutBuff += Ipac.PacketToSend();
        if ((!IsConnected) || (ClientSocket==null))
        {
            // This starts the background connection unless one is already trying, and the queued
            // data is not sent by this call.
            DoConnect();
        }
        else
        {
            // Writes the whole buffer, including anything requeued, then empties it; a write that
            // fails later puts its text back through Requeue.
            ClientSocket.SendDataToNetwork(OutBuff);
            OutBuff="";
        }
    }
	
    /**
     * Stores the target only; no connection starts until a send, Connect or ResumeConnection.
     */
    public void SetConnection(String address, long Port)
    {
		IPAddress=address;
		IPPort=Port;
		KeepAlive=false;
	}

	public void Connect(String address, long port,boolean KeepOpen)
	{
		IPAddress=address;
		IPPort=port;
		KeepAlive=KeepOpen;
		DoConnect();
	}

    /**
     * Clearing Running ends the task's loops, but the read loop only sees it once its blocking
     * read returns, which shutting the socket's input brings about.
     */
    public void CloseConnection()
    {
        Running=false;      // Force Main Loop to finish & Terminate Background Thread
        KeepAlive=false;
        if (ClientSocket!=null)
            ClientSocket.SocketClose();
        ClientSocket=null;
		Started=false;
    }

	private synchronized void Requeue(String Data)
	{ OutBuff = Data + OutBuff; }

	/**
	 * Does nothing while a task is started, so it cannot stack a second connection.
	 */
	public void ResumeConnection()
	{
		if (Started)
			return;
		KeepAlive =true;
		DoConnect();
	}

	/**
	 * CloseConnection also clears Running and Started, so the result is the same as calling it
	 * alone.
	 */
	public void ShutDown()
	{
		Running=false;
		Started=false;
		CloseConnection();
	}

	private class ClsSocket extends AsyncTask<Void, String, Boolean>
	{
	    Socket nsocket;
	    InputStream nis;
	    OutputStream nos;

	    /**
	     * Output and input are shut in separate tries, so a failure on one still lets the other
	     * run; the outer catch covers nsocket still being null.
	     */
	    public void SocketClose() 
	    {
	        try
	        {
	            Log.i("SSPipe" , "Closing I/O");
                try
                { 
                	nsocket.shutdownOutput();
    	            Log.i("SSPipe" , "Closed Out Socket");
                } 
    			catch (IOException e) 
    			{ Log.e("SSPipe" , "Error When Closing Out Socket"); }	

                try
                { 
                	nsocket.shutdownInput();
    	            Log.i("SSPipe" , "Closed In Socket");
                } 
    			catch (IOException e) 
    			{ Log.e("SSPipe" , "Error When Closing In Socket"); }	

	        } 
	        catch (Exception e)
	        { }
	        
	    } 	    
	    
	    private void SendDataToNetwork(String TmpCmd)
	    { //You run this from the main thread.
	        // Each write runs on its own thread because Android forbids network I/O on the main
	        // thread; the order of separate sends between threads is not fixed. Data that is not
	        // written goes back to the front of OutBuff, to go out with the next send.
	        new Thread(new Runnable() 
	        {
	            public void run() 
	            {
	                try 
	                {
		    			        	if (nsocket.isConnected())
		    			            {
                                        // nos is only set in MainReadLoop, so a send before the
                                        // streams exist throws, and its text is requeued.
                                        nos.write(TmpCmd.getBytes());
								    }
								else
								    { Log.w("SSPipe", "SendDataToNetwork: Cannot send message. Socket is closed"); Requeue(TmpCmd); }
								} 
							catch (Exception e) 
								{ Log.w("SSPipe", "SendDataToNetwork: Message send failed. " + e.toString()); Requeue(TmpCmd); }
							
							// Flush is tried even after a failed write; a failure here is only
							// logged.
							try { nos.flush();} catch (Exception fe) {Log.e("SSPipe" , "FlushFailed"); }
	            }
	          }).start();
	    }
	    
		/**
		 * An empty string is the signal for a link change, read from IsConnected; any other string
		 * is received data.
		 */
		@Override
		protected void onProgressUpdate(String... datIN)
	    {
			String NetData = datIN[0];
			if (NetData.length() == 0)
			{
				if (IsConnected)
					{
					Log.w("SSPipe", ">>>>>>>>Connected " + IPAddress + ":" + IPPort);
					if (mListener!=null)
						mListener.StatusUpdate("Connected");
					}
				else
					Log.w("SSPipe", ">>>>>>>>No Connect " + IPAddress + ":" + IPPort);
			}
			else
			{
				InBuff += NetData;
				CheckBuffer();
			}
	    }

        /**
         * Makes one connect attempt with a 5 second timeout. On failure it closes the half-made
         * socket and returns false, leaving IsConnected as it was.
         */
        private boolean MakeConnection()
        {
            try
            {
                Log.i("SSPipe" , "Creating socket to " +IPAddress+":"+IPPort+"  ***************");
                SocketAddress sockaddr = new InetSocketAddress(IPAddress, (int)IPPort);
                nsocket = new Socket();

                nsocket.connect(sockaddr,5000);  //5secs
                if (nsocket.isConnected())
	            {
                    IsConnected = true;
                    IsWaitOnCon = false;
                    Log.i("SSPipe" , "Connected");
	                return true;
	            }
            }
            catch (Exception e)
            {
                Log.i("SSPipe" , "Close After Error");
                try
                { nsocket.close();}
                catch (Exception re) { }
            }
		Log.i("SSPipe" , "Return Connect False");
        return false;
        }
	    
	    private void MainReadLoop()
	    {
			Log.i("SSPipe", "Starting Main Read");
	        try
	        {
	            if (nsocket.isConnected()) 
	            {
					Log.i("SSPipe","PIP:GetStreams");
	                nis = nsocket.getInputStream();
	                nos = nsocket.getOutputStream();
	    			IsConnected = true;
                    publishProgress(""); //nudge connected
	                Log.d("SSPipe", "PIP:Ready For Data...");
	                byte[] buffer = new byte[4096];
	                // Each chunk is copied to its exact length and decoded as Cp1252, one char per
	                // byte, so chars 1 and 4 reach InBuff unchanged; a packet split over reads is
	                // joined there.
	                int read = nis.read(buffer, 0, 4096); //This is blocking
	                // Ends on end of stream (-1), or when Running is found cleared after the next
	                // read returns.
	                while ((read != -1)&&(Running))
	                {
					byte[] rbuffer = new byte[read];
					System.arraycopy(buffer, 0, rbuffer, 0, read);
						//Here is your data
	                    Log.d("SSPipe","PIP:Got some data");
						publishProgress(new String(rbuffer, "Cp1252"));
	                    read = nis.read(buffer, 0, 4096);//This is blocking
	                }
					Log.d("SSPipe","PIP:Exit");
	            }
	        }
	        catch (Exception e)
	        {   Log.i("SSPipe" , "Failed Read loop " + e.toString());            }
	        finally
	        {
				// Streams and socket are closed however the loop ended; doInBackground then marks
				// the link down.
				try
				{
					nis.close();
					nos.close();
					nsocket.close();
				}
				catch (IOException ioe)	{Log.i("SSPipe","Failed closeing "+ ioe.toString());} // Connection Likely Already Shut
				catch (Exception ef)	{Log.i("SSPipe","Failed closeing "+ ef.toString());} // Connection Likely Already Shut
	        }
	    } 
	    
	    @Override
	    protected Boolean doInBackground(Void... params)
	    { //This runs on a different thread

	    		Running=true;

	            Log.i("SSPipe" , "Starting Connection");

            // Each pass connects, reads until the link ends, reports the drop, then sleeps 5
            // seconds before the next try, unless Running was cleared.
            while ( Running )
            {
                Log.i("SSPipe" , "Make Connection");
                IsWaitOnCon = true;
                if ( MakeConnection() )
                {
                    Log.i("SSPipe", "Start Read Loop");
                    MainReadLoop();
                    if (Running)
                        IsWaitOnCon = true;
                    Log.i("SSPipe", "Exit Read Loop");
                }
                IsConnected = false;
                Log.i("SSPipe", "Connection Down");
                publishProgress("");
	    			if (Running)
	    			    {
	    
	    			    	try 
	    						{
                        Log.i("SSPipe" , "Waiting On ReConnection");
	    			            Thread.sleep(5000); //Use one of the sleep methods to control the loop speed
	    						} 
	    			        catch (InterruptedException e) { }			    			    
	    			    }
	    			    IsWaitOnCon = false;
	    	    }        
            Log.i("SSPipe" , "FINISHED With Packet Client");
	        return null;
	    }

	}

	private String PackCheck()
	{
		int PStart = InBuff.indexOf(Soheader);
		if (PStart==-1)
			return "";
		// Searched from PStart, so bytes before the start marker are dropped with the packet.
		int PEnd = InBuff.indexOf(EndTrans, PStart);
		if (PEnd==-1)
			return "";   // No Valid Packet
		
	    try
	    {
			String CPack = InBuff.substring(PStart, PEnd+1);
			InBuff = InBuff.substring(PEnd+1);
			return CPack;
	    }
	    catch (Exception e)
	    {
	    	return "";
	    }
	} 

	private void CheckBuffer()
	{		
		String NewPack = PackCheck();
			// Loops until no complete packet is left, so one chunk holding several packets
			// delivers each in order.
			while (NewPack!="")
			{
				ClsUniPack UniPac = new ClsUniPack(NewPack);
				if (mListener!=null)
					mListener.PacketArrival(UniPac);
				NewPack = PackCheck();
			}
	} 

	private void DoConnect()
	{
		// A task that exists goes on trying by itself; a second one would wait behind it.
		if (Started)
			return;
		// Set before execute, so a call made while the task is starting returns early.
		Started=true;
		Log.i("Easybook", "Do Connect");
		ClientSocket = new ClsSocket();
		ClientSocket.execute((Void)null);	
	}
}
