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
    {  FromString(InitData); }

    public ClsPayMethod()
    {
        Type = PayTypes.NotSet;
        ViewName = "";
        Token = "";
        ACCName = "";
        Password = "";
    }

    public String AsString()
    {
        // Fields are comma-joined, so a comma inside any field moves every field after it when
        // read back.
        return String.valueOf(Type.Value) + ","+ ViewName + ","+ Token + ","+ ACCName + ","+ Password + ","+ Data + ","+ Data2;
    }

    public void FromString( String DecodeString)
    {
        String F[] = DecodeString.split(",");

        // F[0] and F[1] are read outside the try, so input with no comma throws instead of being
        // ignored.
        int xtype = Func.VAL(F[0]);
        Type = PayTypes.NotSet.GetRetType(xtype);
        ViewName = F[1];

        // Missing trailing fields stop assignment at the first absent index, and the ones after it
        // keep their previous values.
        try
        {
            Token = F[2];
            ACCName = F[3];
            Password = F[4];
            Data = F[5];
            Data2 = F[6];
        }
        catch (Exception rex)
        { } // Fail Silently for Token
    }
}
