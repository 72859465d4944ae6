/*
 * Turns the UDP echo monitor into a VoIP jitter monitor by adding a range-checked codec and ICPIF
 * advantage factor; setting the codec also switches the echo row's protocol. A static factory
 * assembles a complete sample bean with addresses, ports, a scheduler, two reaction triggers and
 * an owner. main sends that bean to a device through MediationAPI.configureAccessPoint and prints
 * either the result status or each error code carried by InvalidInputsException.
 */
package com.adventnet.wifi.mediation.beans;

import com.adventnet.wifi.mediation.ConfigResult;
import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.MediationAPI;
import com.adventnet.wifi.mediation.SNMPCredentials;
import com.adventnet.wifi.mediation.exception.InvalidInputsException;

import java.util.ArrayList;

public class IpslaVOIPJitterBean extends IpslaUDPEchoBean
{
    /**
     * Replaces the UDP_PROTOCOL value that init writes into echoProtocol, once a codec is set.
     */
    public static final int VOIP_JITTER_PROTOCOL  = 27;

    // G.711 ulaw audio codec
    public static final int G711ULAW_64 = 1;

    // G.711 Alaw audio codec
    public static final int G711ALAW_64 = 2;

    // G.729A audio codec
    public static final int G729A_8     = 3;

    /**Sets the type of VoIP Codec used in the VoIP monitor.
     *@param codecType one of the constants corresponding to the VoIP codecs.
     **/
    public void setVOIPCodecType( int codecType ) throws Exception
    {
        // Accepts only 1 to 3 inclusive: G729A_8 (3) passes, while 0 or 4 throw, and a rejected
        // call leaves echoProtocol unchanged.
        if ( G711ULAW_64 <= codecType && G729A_8 >= codecType )
        {
            // echoProtocol changes only here, so a jitter bean with no codec set still carries
            // UDP_PROTOCOL.
            ipslaMonEchoTable.set("echoProtocol",VOIP_JITTER_PROTOCOL);
            ipslaMonEchoTable.set("voipCodecType",codecType);
        }
        else
        {
            throw new Exception(" Invalid value set for VOIP Codec. ");
        }
    }

    public int getVOIPCodec()
    {
        return ipslaMonEchoTable.getInt("voipCodecType");
    }

    /**
     ** Value ranges from 0 to 20.
     * @param factor the ICPIF advantage factor
     */
    public void setICPIFAdvantageFactor(int factor) throws Exception
    {
        // The bounds are inclusive: 0 and 20 pass, while 21 throws before anything is stored.
        if( 0 <= factor && 20 >= factor)
        {
            ipslaMonEchoTable.set("voipICPIFAdvFactor",factor);
        }
        else
            throw new Exception(" Invalid value set for ICPIF Advantage factor");
    }

    public Integer getICPIFAdvantageFactor()
    {
      return ipslaMonEchoTable.getInteger("voipICPIFAdvFactor");
    }

    public int getIpslaOperationType()
    {
       // Returns VOIP_JITTER in place of the inherited UDP_ECHO, so callers can tell this monitor
       // type apart.
       return VOIP_JITTER;
    }
    public String toString()
    {
        // Prints only the echo row, not the control row, and returns an empty string.
        System.out.println(" IpslaVOIPJitterBean: ");
        System.out.println(" "+ipslaMonEchoTable);
        System.out.println(" == ");
        return "";
    }

    public static AbstractBean getIpslaVOIPJitterBean()
    {
         IpslaVOIPJitterBean ovoiImpl = new IpslaVOIPJitterBean();

    //*******************IPSLA VOIP JITTER  **********************************************
         int ioperationId = 234;
         ovoiImpl.setOperationId(ioperationId);

         ovoiImpl.setSourceHost("192.168.112.7");
         ovoiImpl.setSourcePort(64026);
         ovoiImpl.setTargetHost("192.168.4.195");
         ovoiImpl.setTargetPort(64024);

   //*************************************************************************************

    //*******************IPSLA VOIP Operation Scheduler*********************************************
         IpslaMonitorScheduler scheImpl = new IpslaMonitorScheduler();

         long stTime = System.currentTimeMillis()+6000;
         System.out.println("st time in mib:"+stTime);
         int lifetime = 0;
         int agetime = 0;
         // Integer.MAX_VALUE widens to long when passed to setLifeTime.
         lifetime=Integer.MAX_VALUE;
         agetime=6;
         scheImpl.setStartTime(189705000 );
         scheImpl.setLifeTime(lifetime);
         scheImpl.setAgeout(agetime);

    //**************************************************************************************

  //*******************IPSLA VOIP Reaction *********************************************
         IpslaReactionConfigBean reacConfigBean = new IpslaReactionConfigBean(IpslaReactionConfigBean.MOS);
         // Neither limit is -1, so both are stored on the MOS trigger.
         int falthres=200, risthres=359;
         reacConfigBean.setFallingThreshold(falthres);
         reacConfigBean.setRisingThreshold(risthres);
         // With a null count only thresholdType is written; no X or Y count is stored.
         reacConfigBean.setThresholdType(IpslaReactionConfigBean.IMMEDIATE, null);

         // Built with the int constructor, so it targets IpslaLatestReactTable with thresholdName
         // TIMEOUT and rowStatus 4; only that constructor sets its columns.
         IpslaReactionConfigBean reactConfigBean1 = new IpslaReactionConfigBean( IpslaReactionConfigBean.TIMEOUT );
         reacConfigBean.setThresholdType(IpslaReactionConfigBean.IMMEDIATE, null);

  //**************************************************************************************

        ArrayList arrList = new ArrayList();
        arrList.add(reacConfigBean);
	arrList.add(reactConfigBean1);

         ovoiImpl.setOwner("OpManager");
         // Both values are within range, so the catch that returns null runs only if these
         // constants are changed to out-of-range values.
         try
         {
             ovoiImpl.setVOIPCodecType(G711ALAW_64);
             ovoiImpl.setICPIFAdvantageFactor(1);
         }
         catch( Exception ex )
         {
             System.err.println(" Error: wrong value set for IPSLA VOIP Jitter ");
              return null;
         }

        // The list is kept by reference, so the monitor holds exactly the two triggers built
        // above.
        ovoiImpl.setReactionTriggers(arrList);

        ovoiImpl.setOperationScheduler(scheImpl);

        System.out.println(" print ReactionConfigBean "+arrList);
        // The concatenation calls toString, which prints the echo row itself and adds only an
        // empty string here.
        System.out.println(" print VOIPJitterBean "+ovoiImpl);
        return ovoiImpl;
    }

    public static void main(String arg[])throws Exception
    {
        Device         device = new Device("192.168.112.7",1,104);
        SNMPCredentials snmpc = new SNMPCredentials(161,"private","private");
        // The SNMP timeout is raised before the credentials are attached to the device.
        snmpc.setTimeout(30000);

        device.setSNMPCredentials(snmpc);
        AbstractBean config=getIpslaVOIPJitterBean();

        try
        {
            // configureAccessPoint receives the assembled bean; InvalidInputsException carries an
            // int array of error codes, which are printed one per line.
            ConfigResult cresult=MediationAPI.configureAccessPoint(device,config);
            System.out.println("Result Status is "+cresult.getStatus());
        }
        catch(InvalidInputsException inex)
        {
            int err[] = inex.getErrors();
            for(int i=0;i<err.length;i++)
            {
                System.out.println("err"+i+":"+err[i]);
            }//end of for
            System.out.println("Root cause:"+inex.getMessage());
            inex.printStackTrace();

        }//end of catch
    }//end of main
}//end of class
