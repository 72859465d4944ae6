/*
 * Swing Timer whose events carry the command string as their action command. A shared Debug
 * listener, registered at construction, prints each firing when the debug flag is set. The timer
 * starts with a zero delay and delivers events on the event dispatch thread, like any Swing Timer.
 */
package com.adventnet.beans.utilbeans;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public  class AdventNetTimer extends Timer
{

        public String command;

        private boolean db;
        private static final Debug debug = new Debug();

        /**
         * One instance serves every timer; it reads the debug flag from the event source, so each
         * timer controls its own output.
         */
        private static final  class Debug implements ActionListener
        {
                Debug(){}
                
                public void actionPerformed(ActionEvent e)
                {
                       if( (e.getSource() instanceof AdventNetTimer) )
                       {
                                 if ( ( (AdventNetTimer) e.getSource()).getDebug())
                                 {
                                             System.out.println(" Timer Fired : " + e.getSource());
                                 }

                       }
                       
                }
         }

       public AdventNetTimer()
       {
                 super(0,debug);
       }


       /**
        * Rebuilds every event with id 0 and the command as action command before the normal
        * dispatch, so all listeners, Debug included, see the command.
        */
       protected void fireActionPerformed(ActionEvent aE)
       {
                  super.fireActionPerformed(
                                                  new ActionEvent(aE.getSource(),
                                                                          0,  command)
                                                 );
        }

       public String getCommand()
       {
                   return  command;
        }

       public boolean getDebug()
       {
                return db;
       }

       public void setCommand(String command)
       {
                   this.command = command;
       }

       public void setDebug( boolean db )
       {
                 this.db = db;
        }

       public void setRunning( boolean val )
       {
                   // Calls start or stop only when the running state would actually change.
                   if( isRunning() != val )
                   {
                                if( val )
                                {
                                            start();
                                }
                                else
                                {
                                           stop();
                                }
                    }
       }

       public String toString()
       {
                return new StringBuffer( super.toString() +
                                                       " Command : " ).append( command ).toString();
         }
}
