/*
 * A screen that asks for a house number. It shows the pickup road and area, and on any command it
 * puts the parsed number in front of the pickup address and switches to the main booking screen.
 */
package uk.co.belbemex.bookingapplibrary;

public class ScrBookHouseNum extends Scr{
	private String myRoadName;
	private String myAreaName;
	@Override
	public int layout() { return R.layout.bookhousenum; }
	
	public ScrBookHouseNum(String RoadName,String AreaName) {
		myRoadName = RoadName;
		myAreaName = AreaName;
	}

	@Override
	public void Refresh() {
		setText(R.id.TxtEdRoad,Mi.JobBook.PickUp.Address);
		setText(R.id.TxtEdArea,Mi.JobBook.PickUp.Zone);	
	}
	
	
	@Override
	public void Command(int Cmd) {
		String Addr = " "+getText(R.id.EdHouseNum);
		// The text is parsed with a leading space; if VAL gives 0, nothing happens and the user
		// stays on this screen.
		if (Mi.VAL(Addr)==0) return;
		HideKb(R.id.EdHouseNum);
		// E.g. an input of "12" with address "High St" gives "12 High St".
		Mi.JobBook.PickUp.Address= Mi.VAL(Addr) +" "+ Mi.JobBook.PickUp.Address;
		setScreen(new ScrBookMain());
	
	}

	@Override
	public String ScrName() { 
		return "House Number Required";
	}

}
