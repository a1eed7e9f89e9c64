/*
 * The main booking summary screen. Ready parses the booked pickup date and time. Refresh fills the
 * address, destination, loyalty, time, passenger and payment lines from Mi.JobBook. Command opens
 * a sub-screen for each editable item or, on confirm, sends the booking. If the company requires a
 * destination and none is set, confirming opens the destination search instead.
 */
package uk.co.belbemex.bookingapplibrary;

public class ScrBookMain extends Scr {
	private ClsDateTime PTD;
	
	public ScrBookMain() {
		super();
	}

	@Override
	public int layout() { return R.layout.bookmain; }

	
	@Override
	public void Ready() {
		PTD = new ClsDateTime();
		PTD.SetTime(Mi.JobBook.PickUpTime);
		PTD.SetDate(Mi.JobBook.PickUpDate);
		
		// Refresh reads PTD, so it relies on Ready having run first.
		PTD.MinutesDiff();
		PTD.DaysDiff();
	}

	@Override
	public void Command(int Cmd) {
		if (Cmd== R.id.CmdBAddr) {
			PushScreen(new ScrBookSelect(true));
		}
		if (Cmd== R.id.CmdBDest) {
			PushScreen(new ScrBookSearch(false));
		}
		if (Cmd== R.id.CmdBTime) { PushScreen(new ScrBookTime()); }
		if (Cmd== R.id.CmdBOpts) { PushScreen(new ScrBookOptions()); }
		if (Cmd== R.id.CmdBPay) { PushScreen(new ScrBookPayment()); }
		if (Cmd== R.id.CmdLoyalty) { PushScreen(new ScrLoyaltyCode()); }
		if (Cmd== R.id.CmdBConfirm) {
			if (Mi.Comp.ForceDest && "".equals(Mi.JobBook.Dest.Address)) { 
				PushScreen(new ScrBookSearch(false));
			} else {
				
				// The booked flag is cleared and the status set to "SJB" around the server call,
				// and the screen is then replaced rather than pushed.
				Mi.JobBook.JobBooked=false;
				Mi.Server.BookJob();
				Mi.JobBook.SetStatus("SJB");
				setScreen(new ScrMakeBooking());
			}
		}
		
	}
	
	private int GetCardIcon(String Data2) {
		try {
			// Only the first digit chooses the icon, with '4' and '5' each getting their own. An
			// empty string throws and falls back to the generic card icon.
			char c = Data2.charAt(0);
			if (c=='4') { return R.drawable.ic_cardvisa; }
			if (c=='5') { return R.drawable.ic_cardmastercard; }
		} catch ( Exception e ) { }
		
		
		return R.drawable.ic_card;
	}
	
	@Override
	public void Refresh() {
		PayTypes PT = PayTypes.NotSet;
		try {
		setText(R.id.tvAddr1,Mi.JobBook.PickUp.Address);
		setText(R.id.tvAddr2,Mi.JobBook.PickUp.Zone);
		if (Mi.JobBook.Dest.Address.contentEquals("")) {
			setText(R.id.tvCfDest,"Destination Not Set");
		} else {
			setText(R.id.tvCfDest,Mi.JobBook.Dest.Address);
		}
		
		
		
		if (Mi.LoyaltyCard._active) {
			show(R.id.LLLoyaltyHide);
			// The loyalty code is reloaded from storage on every refresh and sent to the server to
			// be checked.
			Mi.JobBook.LoyaltyCode = Mi.Storage.LoadValue("LoyaltyCode");
			setText(R.id.tvCfloyalty,Mi.JobBook.LoyaltyCode);
			Mi.Server.CheckLoyalty(Mi.JobBook.LoyaltyCode);
		} else {
			hide(R.id.LLLoyaltyHide);	
		}
		
		
		if (PTD.IsToday) {
			// A pickup today that is about now or already past shows as ASAP with no date.
			if (PTD.IsAboutNow || PTD.PastTime) {
				setText(R.id.tvCfDate,"");
				setText(R.id.tvCfTime," ASAP");
			} else {
				setText(R.id.tvCfDate,PTD.TimeDayText());
				setText(R.id.tvCfTime, " at " + Mi.JobBook.PickUpTime);
			}
		} else {		
			setText(R.id.tvCfTime, " at " + Mi.JobBook.PickUpTime);
			setText(R.id.tvCfDate,""+PTD.DaysDiffText());
		}
		
		// A count of 4 is worded as a range, "For 1 to 4 People"; any other count other than 1
		// shows its number.
		switch (Mi.JobBook.NumPPL) { 
			case 1   : setText(R.id.tvCfPass, "For 1 Person" ); break;
			case 4   : setText(R.id.tvCfPass, "For 1 to 4 People" ); break;
			default : setText(R.id.tvCfPass, "For "+Mi.JobBook.NumPPL+" People" ); break;
		}
		if (Mi.Comp.EnablePayments) {
			show(R.id.LLPayHide);
	
			PT = Mi.JobBook.PayBy;
			// A selected stored method, with PayIndex above 0, overrides PayBy with that method's
			// own type.
			if (Mi.JobBook.PayIndex>0) {
	
				PT = Mi.GetPaymentMethod(Mi.JobBook.PayIndex).Type;
			}
			switch (PT) {
	case Account:
		// Account and Card read PayMethods at PayIndex, so they expect PayIndex to point at a
		// stored method.
		setText(R.id.tvCfpay,"Account "+Mi.PayMethods[Mi.JobBook.PayIndex].ViewName);
		hide(R.id.ivCardIcon);
		break;
	case Card:
		setText(R.id.tvCfpay,"Card "+Mi.PayMethods[Mi.JobBook.PayIndex].ViewName);
		setIcon(R.id.ivCardIcon,GetCardIcon(Mi.PayMethods[Mi.JobBook.PayIndex].Data2));
		show(R.id.ivCardIcon);
		break;        
	case ChipPin:
		setText(R.id.tvCfpay,"Chip & Pin");
		hide(R.id.ivCardIcon);
		break;
	// Cash, NotSet, SingleCard and Deleted all show as "Cash".
	default:
		setText(R.id.tvCfpay,"Cash");
		hide(R.id.ivCardIcon);
		break;        
	}
			
		} else {
			hide(R.id.LLPayHide);	
		}
		} catch (Exception e) {}
	}
 
	@Override
	public String ScrName() { 
		return "New Booking";
	}
	
	
}
