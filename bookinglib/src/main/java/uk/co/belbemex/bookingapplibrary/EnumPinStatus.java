package uk.co.belbemex.bookingapplibrary;

/**
 * Ordered by progress: nothing known, user details stored, pin unlocked.
 */
public enum EnumPinStatus { pNull, pDataValid, pValid }
