/*
 * Unlock screen that shows the message layout; apart from its name, its behaviour comes from Scr.
 */
package uk.co.belbemex.bookingapplibrary;

public class ScrUnlock extends Scr {
public int layout() {return R.layout.message;}
public String ScrName() {return "Unlock";}
}
