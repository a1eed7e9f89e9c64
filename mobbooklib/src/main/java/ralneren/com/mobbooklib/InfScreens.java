/*
 * Callbacks each screen provides: name, status changes, commands, updates, timer ticks.
 */
package ralneren.com.mobbooklib;

public interface InfScreens {
	
	public String ScrName();
    public void StatusChange(JBStat ChangeTo);
	public void Command(int comID);
	public void Update();
	public void Timer();

}
