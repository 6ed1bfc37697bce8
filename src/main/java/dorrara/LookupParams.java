/*
 * Public-field holder for lookup data; the constructor sets every field to zero, null or an empty
 * Vector. createSignature fills signature from seed, is synchronized on this object, and leaves
 * signature unchanged when seed is null or when the digest or encoding throws, since the exception
 * is dropped.
 */
package dorrara;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.Vector;

//**********************************************************************************************
public class LookupParams
//**********************************************************************************************
{
   public float   version;
   public String  sourceUrl;
   public Vector  hosts;
   public String  server;
   public int     port;
   public String  seed;
   public String  signature;

   //---------------------------------------------------------------------------
   public LookupParams()
   //---------------------------------------------------------------------------
   {
      version = 0;
      sourceUrl = null;
      hosts = new Vector();
      server = null;
      port = 0;
      seed = null;
      signature = null;
   }

   //---------------------------------------------------------------------------
   public synchronized void createSignature()
   //---------------------------------------------------------------------------
   {
      if (seed != null)
      {
         try
         {
            // create a BASE64(SHA-256(seed)) signature
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // A freshly created digest is already empty; reset just starts from a clean state
            // either way.
            md.reset();
            byte temp[] = seed.getBytes("UTF-8");
            md.update(temp);
            // A SHA-256 digest is 32 bytes, so the Base64 text is always 44 characters long:
            // eleven 4-character groups, the last ending in one '='.
            signature = Base64.getEncoder().encodeToString(md.digest());
         }
         catch (Exception ex) {}
      }
   }
}
