/*
 * Clicks an array of buttons one after another, one per timer tick in array order, and stops the
 * timer on the first tick after the last click.
 */
package com.adventnet.beans.utilbeans;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.Timer;

public class ClickButtons implements ActionListener{
    Timer timer     = new Timer(10000,this);
    JButton []btns;
    public ClickButtons(){}
    /**
     * count is never reset, so a later startClick stops on its first tick.
     */
    int count       ;
    int timeGap     =1;
    public void actionPerformed(ActionEvent ae){
    if(count < btns.length){
    btns[count].doClick();
    count++;
    }
    else timer.stop();
    }
    public void setButtons(JButton [] arg){
    btns=arg;  
    }
    public void setTimeInterval(int interval){
    timeGap=interval;
    timer.setDelay(timeGap * 1000);     
    timer.setInitialDelay(timeGap * 1000);
    }
    public void startClick(){   
    timer.start();
    }
}
