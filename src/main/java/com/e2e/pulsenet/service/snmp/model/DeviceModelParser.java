/*
 * Turns a product configuration string into a display model name prefixed with Orbit. parse picks
 * a family from the leading letters and cuts media codes from fixed positions. It passes them to
 * parseMcrEcr, parseMprl or parseMpru, which map each code to a suffix or to an empty string when
 * the code is unknown. Null input, an unrecognised prefix or any exception during parsing falls
 * back to MDS Orbit.
 */
package com.e2e.pulsenet.service.snmp.model;

import org.slf4j.LoggerFactory;

public class DeviceModelParser {

  /**
   * Example: for MXAA4GAAW52, substring(4,7) gives 4GA, which maps to -4G, and substring(8,11)
   * gives W52, which maps to with Enhanced WiFi, so the result is Orbit MCR with -4G then with
   * Enhanced WiFi, that is Orbit MCR-4G with Enhanced WiFi.
   */
  public static String parse( String mSysProductConfiguration ) {
    String deviceType = null;
    if( mSysProductConfiguration != null ) {
      // A string shorter than the slice it needs, such as MX with fewer than 11 characters, throws
      // StringIndexOutOfBoundsException before the assignment completes, so the catch below logs
      // it and deviceType stays null.
      try {
        // The MX prefix is reported as MCR and its codes start at index 4, one later than the ECR
        // branch, which slices from index 3.
        if( mSysProductConfiguration.startsWith( "MX" ) ) {
          // try to parse fields to give a more detailed device model name
          deviceType = "MCR" + parseMcrEcr( "-", mSysProductConfiguration.substring( 4, 7 ) )
              + parseMcrEcr( " with ", mSysProductConfiguration.substring( 8, 11 ) );

        } else if( mSysProductConfiguration.startsWith( "ECR" ) ) {
          // try to parse fields to give a more detailed device model name
          deviceType = "ECR" + parseMcrEcr( "-", mSysProductConfiguration.substring( 3, 6 ) )
              + parseMcrEcr( " with ", mSysProductConfiguration.substring( 7, 10 ) );

        } else if( mSysProductConfiguration.startsWith( "MPRL" ) ) {
          // MPRL and MDPL share parseMprl and read the two characters at indexes 4 and 5; for
          // example, 7W gives -LW7.
          deviceType = "MPRL" + parseMprl( mSysProductConfiguration.substring( 4, 6 ) );

        } else if( mSysProductConfiguration.startsWith( "MDPL" ) ) {
          deviceType = "MDPL" + parseMprl( mSysProductConfiguration.substring( 4, 6 ) );

        } else if( mSysProductConfiguration.startsWith( "MPRU" ) ) {
          deviceType = "MPRU" + parseMpru( mSysProductConfiguration.substring( 4, 6 ) );

        } else if( mSysProductConfiguration.startsWith( "MPRS" ) ) {
          // MPRS takes no suffix, so no slicing is done and a bare MPRS string cannot throw.
          deviceType = "MPRS";
        }
      } catch( Exception e ) {
        LoggerFactory.getLogger( DeviceModelParser.class ).error( "Error parsing Orbit device model " + mSysProductConfiguration, e );
      }
    }
    // deviceType is non-null only when one prefix matched and parsing finished without an
    // exception.
    return deviceType != null ? "Orbit " + deviceType : "MDS Orbit";
  }

  /**
   * Order matters: W52 is tested before W, and L7W before L7, or the longer codes would fall into
   * the shorter branches. Both 4 and E give 4G. NNN and unknown codes return an empty string,
   * without the prefix, so no dangling dash or with is appended.
   */
  private static String parseMcrEcr( String prefix, String media1Type ) {
    if( media1Type.startsWith( "NNN" ) ) {
      return "";
    } else if( media1Type.startsWith( "4" ) || media1Type.startsWith( "E" ) ) {
      return prefix + "4G";
    } else if( media1Type.startsWith( "3" ) ) {
      return prefix + "3G";
    } else if( media1Type.startsWith( "W52" ) ) {
      return prefix + "Enhanced WiFi";
    } else if( media1Type.startsWith( "W" ) ) {
      return prefix + "WiFi";
    } else if( media1Type.startsWith( "L1" ) ) {
      return prefix + "LN1";
    } else if( media1Type.startsWith( "L2" ) ) {
      return prefix + "LN2";
    } else if( media1Type.startsWith( "L4" ) ) {
      return prefix + "LN4";
    } else if( media1Type.startsWith( "L7W" ) ) {
      return prefix + "LW7";
    } else if( media1Type.startsWith( "L7" ) ) {
      return prefix + "LN7";
    } else if( media1Type.startsWith( "L9" ) ) {
      return prefix + "LN9";
    } else if( media1Type.startsWith( "U9" ) ) {
      return prefix + "900";
    } else {
      // unknown media type
      return "";
    }
  }

  /**
   * 7W must be tested before 7, or it would be reported as -LN7.
   */
  private static String parseMprl( String media1Type ) {
    if( media1Type.startsWith( "1" ) ) {
      return "-LN1";
    } else if( media1Type.startsWith( "2" ) ) {
      return "-LNR";
    } else if( media1Type.startsWith( "4" ) ) {
      return "-LN4";
    } else if( media1Type.startsWith( "7W" ) ) {
      return "-LW7";
    } else if( media1Type.startsWith( "7" ) ) {
      return "-LN7";
    } else if( media1Type.startsWith( "9" ) ) {
      return "-LN9";
    } else {
      // unknown media type
      return "";
    }
  }

  @SuppressWarnings( "unused" )
  private static boolean isMdpl( String media1Type ) {
    return media1Type.endsWith( "R" );
  }

  /**
   * Only a code starting with 9 gives a suffix; any other code leaves the bare family name.
   */
  private static String parseMpru( String media1Type ) {
    if( media1Type.startsWith( "9" ) ) {
      return "-900";
    } else {
      // unknown media type
      return "";
    }
  }

}
