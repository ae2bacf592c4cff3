/*
 * Converts IPv4 addresses between dotted text and a packed numeric value, most significant byte
 * first. Each method absorbs parse errors and returns an empty string, the input, or 0 instead of
 * throwing.
 */
package com.melnenor.xml;

/**
 * IPv4 address conversion helpers.
 */
public class NetworkAssistant
{
   public static String displayAddress (String add)
   {
      if (add == null)
         return add;

      // Strings shorter than seven characters are passed back unchanged rather than converted.
      if (add.length () < 7)
         return add;

      String result = "";
      try
      {
         long address = Long.parseLong (add);
         result = ((address >> 24) & 0xff) + ".";
         result = result + ((address >> 16) & 0xff) + ".";
         result = result + ((address >> 8) & 0xff) + ".";
         result = result + (address & 0xff);
      }
      catch (Exception ex)
         {}

      return result;
   }

   public static long sortAddress (String ipv4)
   {
      //
      // Convert IPV4 address to a long value
      //
      long sort = 0;
      if (ipv4 == null)
         return sort;

      try
      {
         String[] parts = ipv4.split ("\\.");
         // Anything other than exactly four dot-separated parts yields 0, as does a non-numeric
         // part through the catch.
         if ((parts == null) || (parts.length != 4))
            return sort;

         int first = Integer.parseInt (parts[0]);
         int second = Integer.parseInt (parts[1]);
         int third = Integer.parseInt (parts[2]);
         int fourth = Integer.parseInt (parts[3]);

         sort = ((long) first << 24) + (second << 16) + (third << 8) + fourth;
      }
      catch (Exception ex)
         {}

      return sort;
   }

   public static String displayAddress (long address)
   {
      String result = "";
      try
      {
         result = ((address >> 24) & 0xff) + ".";
         result = result + ((address >> 16) & 0xff) + ".";
         result = result + ((address >> 8) & 0xff) + ".";
         result = result + (address & 0xff);
      }
      catch (Exception ex)
         {}

      return result;
   }

   public static String displayV6Address (String add)
   {
      if (add == null)
         return add;

      if (add.length () < 7)
         return add;

      String result = "";
      try
      {
         long address = Long.parseLong (add);
         // Uses the same four-byte split as displayAddress, joined by colons instead of dots.
         result = ((address >> 24) & 0xff) + ":";
         result = result + ((address >> 16) & 0xff) + ":";
         result = result + ((address >> 8) & 0xff) + ":";
         result = result + (address & 0xff);
      }
      catch (Exception ex)
         {}

      return result;
   }
}
