package uk.co.belbemex.bookingapplibrary;

/**
 * The order follows a booking's life from request through dispatch to completion; the last four
 * are end or error states.
 */
public enum JBStat {

    /**
     * UN is both the unknown state and the no-job state, with ordinal 0.
     */
    UN, 		// Unknown, Waiting / EMPTY NO Job
    BkSvrAck,	// Job, awaiting server acknowledgemnet
    BkEzAck,	// Received, waiting for Easybook

    PrBk,		// Preload, has been booked but only preload

    BkChk,		// Chk Booking
    AwDi,		// Dispatched as requested
    OR,			// On Route, Heading towards you
    ARIV,		// Arrived
    POB,		// Passenger on board
    /**
     * COMP is the one successful end state. The four states after it end a job without completion.
     */
    COMP,		// Job complete
    NoSh,       // No-Show
    Can,        // Customer Cancelled
    Rej,        // Rejected unable to process job - Notify Customer
    WrongC     // Wrong Comms.

};
