/*
 * Payment kinds and their integer codes. GetRetType maps a code back to its constant and falls
 * back to NotSet for unknown codes, so 7 gives NotSet.
 */
package uk.co.belbemex.bookingapplibrary;

public enum PayTypes { 
	Deleted(-1),NotSet(0),Cash(1),ChipPin(2),Card(3),Account(4),SingleCard(5); 
	public final int Value;
	PayTypes(int value) {
		Value = value;
	}
	public PayTypes GetRetType(int MyInt) {
		switch (MyInt) {
			case 0: return NotSet;
			case 1: return Cash;
			case 2: return ChipPin;
			case 3: return Card;
			case 4: return Account;
			case 5: return SingleCard;
			case -1: return Deleted;
		}
			return NotSet;
	}
}
