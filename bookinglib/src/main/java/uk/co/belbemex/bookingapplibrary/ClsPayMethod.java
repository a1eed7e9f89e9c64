/*
 * Holds one stored payment method and converts it to and from a single comma-separated line: a
 * numeric type followed by six text fields. AsString escapes % and commas inside fields, so
 * FromString can split on commas and restore them.
 */
package uk.co.belbemex.bookingapplibrary;

public class ClsPayMethod
{
    public PayTypes Type;
    public String ViewName;
    public String Token;
    public String ACCName;
    public String Password;
    public String Data;
    public String Data2;

    public ClsPayMethod(String InitData)
    {  this(); FromString(InitData); }

    public ClsPayMethod()
    {
        Type = PayTypes.NotSet;
        ViewName = "";
        Token = "";
        ACCName = "";
        Password = "";
        Data = "";
        Data2 = "";
    }

    public String AsString()
    {
        // Fields are comma-joined; a comma inside a field is written as %2C and a % as %25.
        return String.valueOf(Type.Value) + ","+ Esc(ViewName) + ","+ Esc(Token) + ","+ Esc(ACCName) + ","+ Esc(Password) + ","+ Esc(Data) + ","+ Esc(Data2);
    }

    private static String Esc(String Field)
    { return String.valueOf(Field).replace("%", "%25").replace(",", "%2C"); }

    /**
     * %2C is replaced before %25, so the escaped form "%252C" comes back as "%2C" rather than ",".
     */
    private static String UnEsc(String Field)
    { return Field.replace("%2C", ",").replace("%25", "%"); }

    public void FromString( String DecodeString)
    {
        // split drops trailing empty parts, so missing fields keep their earlier values, which are
        // empty when called from the constructor. ViewName is read outside the try, so a line
        // holding only a type throws.
        String F[] = DecodeString.split(",");

        int xtype = Func.VAL(F[0]);
        Type = PayTypes.NotSet.GetRetType(xtype);
        ViewName = UnEsc(F[1]);

        try
        {
            Token = UnEsc(F[2]);
            ACCName = UnEsc(F[3]);
            Password = UnEsc(F[4]);
            Data = UnEsc(F[5]);
            Data2 = UnEsc(F[6]);
        }
        catch (Exception rex)
        { } // Fail Silently for Token
    }
}
