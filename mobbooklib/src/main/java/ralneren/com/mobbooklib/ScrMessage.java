/*
 * Shows a message whose banner, title and body come from the Head, Title and Msg fields of a
 * ClsUniPack, with MsgMode deciding what the close button does.
 */
package ralneren.com.mobbooklib;

import android.widget.Button;
import android.widget.TextView;

public class ScrMessage implements InfScreens
{
	bookme Mi;

	private int MsgMode;
	private String Message;

	public String ScrName()
	{
		return "Message";
	}
	
	public ScrMessage(bookme ThisMi, ClsUniPack Packet)
	{
		Mi = ThisMi;
		Mi.setContentView(R.layout.message);
		
		TextView t1= (TextView) Mi.findViewById(R.id.tvbannertext);
		TextView t2= (TextView) Mi.findViewById(R.id.tvMsgHead);
		TextView t3= (TextView) Mi.findViewById(R.id.tvMsgBody);
			
		MsgMode=Mi.VAL(Packet.SeekData("MsgMode"));
		t1.setText(Packet.SeekData("Head"));
		t2.setText(Packet.SeekData("Title"));
		t3.setText(Packet.SeekData("Msg"));	

		// Mode 0 labels the button Continue and returns to the splash screen. Any other mode makes
		// it call Mi.ShutDown, and mode 2 also hides the call button.
		switch (MsgMode)
		{
		case 0:
			((Button) Mi.findViewById(R.id.butClose)).setText("Continue");
			break;
			
		case 1:
			((Button) Mi.findViewById(R.id.butClose)).setText("Close");
			break;
			
		case 2:
			((Button) Mi.findViewById(R.id.butClose)).setText("Close");
			((Button) Mi.findViewById(R.id.butCall)).setVisibility(Button.GONE);
			break;
		}
		
	}

	public void Timer()
	{}

	public void Update()
	{	
	}

	public void Command(int Cmd)
	{
		if (Cmd==R.id.butClose) 
		{
			if (MsgMode==0)
			{
				Mi.SetNewScreen(new ScrSplash(Mi));
			}
			else
				Mi.ShutDown();		
		}
		if (Cmd==R.id.butCall) Mi.Call();
		
		
	}

	public void StatusChange(JBStat Status)
	{
		Update();
	}
}
