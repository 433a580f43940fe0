/*
 * Builds a score link from communityURL, a 32-digit hex game id and an encoded score. The id is
 * made from guidFirstLaunch, guidFirstPressedKey and guidRandomValue, which must be set beforehand
 * along with communityURL. The score is XORed with a number derived from the id's first 16 digits
 * and prefixed with a two-digit checksum.
 */
package com.cylazo.mm.jskdc;

public class HighscoreAlgorithm {
	
	private static final String digits = "0123456789abcdef";
	private static final int RANDOM_MAGIC_VALUE = 19760418;
	public static long guidFirstLaunch;
	public static int guidFirstPressedKey;
	public static int guidRandomValue;
	public static String communityURL;
	
	//requires communityURL to be set
    public static String createCommunityLinkURL(int totalScore, String levelname) {       
       String gid = computeGameUID();
       String score =  encodeValue(totalScore, getMagicNumber(gid) );
       String result = new StringBuffer().append(communityURL).append( "=" ).append(gid).append( "&l=" ).append( levelname  ).append( "&s=" ).append( score ).toString();
       Debug.log(1, "totalScore:" + totalScore + " Main.createCommunityURL: url="+result);
       return result;
    }  
    
    private static String encodeValue(int totalScore, int derivedGUID)
    {
        int mangledScore = totalScore ^ derivedGUID;        
        // b keeps the low 8 bits of the sum of the four bytes; the prefix (0x100 - b) mod 256
        // makes byte sum plus prefix a multiple of 256. Example: a sum of 0x1F3 gives b = 0xF3 and
        // prefix 0x0D.
        byte b = (byte) ( (mangledScore&0xFF) + ((mangledScore>>8)&0xFF) + ((mangledScore>>16)&0xFF) + ((mangledScore>>24)&0xFF)  );
        StringBuffer sb = new StringBuffer();        
        String s = Utils.itoa( (0x100 - (b & 0xFF)) & 0xFF, 0x10 );
        // Pads a one-digit prefix to two characters, so the score digits always start at a fixed
        // offset.
        if ( s.length() != 2 )
        {
            sb.append( '0' );
        }
        return sb.append(s).append(Utils.itoa(mangledScore,0x10)).toString();
    }
    
    private static int getMagicNumber( String gid )
    {
        long m = 0;
        int i;
        // computeGameUID always gives 32 characters, so only the 16 from guidFirstLaunch feed m.
        int numChars = gid.length() < 16 ?  gid.length() : 0x10;
        for ( i = 0; i < numChars; i++ )
        {
            // Each digit is ORed in, then shifted left, leaving one extra zero nibble. Example
            // "ab" gives 0xa0, then 0xab0; digits outside "0123456789abcdef" count as 0xF.
            m = ( (m | (digits.indexOf( gid.charAt(i)) & 0xF)) << 4 );
        }
        int numFirstBits = (int) m;
        numFirstBits = (numFirstBits + RANDOM_MAGIC_VALUE) & 0xFFFFFFFF; 
        // Substitutes the constant so the value fed to the arithmetic below is never zero.
        if ( numFirstBits == 0 ) {
            numFirstBits = RANDOM_MAGIC_VALUE;
        }
        // These products wrap in 32-bit int arithmetic.
        int r = numFirstBits  * numFirstBits * 3 + numFirstBits;
        int w = numFirstBits * numFirstBits * 7 + numFirstBits;

        int bits = parseGIDFromURL( communityURL );
        for ( i = 0; i < bits; i++ )
        {            
        	numFirstBits = (( numFirstBits * r + w ))>>4;
        }
        return numFirstBits;
    }
    
    private static int parseGIDFromURL( String url )
    {
    	String LABEL = "GID=";
    	int start = url.indexOf(LABEL);
    	if(start < 0) return 0;
    	start += LABEL.length();
    	int end = url.indexOf("&", start);
    	if(end < 0) end = url.length();
    	return 0;
    }
    
    //Builds a 32-character hex game UID from the first launch time, the first pressed key and a random value
    private static String computeGameUID()
    {                
    	char[] chars = new char[32];
    	toHex(chars, 0, 16, guidFirstLaunch);
    	toHex(chars, 16, 8, guidFirstPressedKey);
    	toHex(chars, 24,8,guidRandomValue);
    	return new String(chars);
    }

    /**
     * Writes length hex digits of nValue, most significant first. Example: length 8 and -1 widened
     * from int give "ffffffff", since only the low 8 nibbles are read.
     */
    private static void toHex(char[] chars, int startIndex, int length, long nValue) {
    	for(int i=length-1; i>=0; i--) {
    		chars[startIndex]= digits.charAt((int)((nValue >>> i*4) & 0x0F));
    		startIndex++;
    	}
    }
}
