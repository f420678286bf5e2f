/*
 * A command identified by its name alone: toString returns the name, and equals compares names.
 */
package com.tencent.gqq2010.utils.coreui;

public class Command {
	
	public final static int OK=1;
	public final static int BACK=2;
	
    private  String command;
    
    public Command(String commandName, int mType, int i) {
	   command = commandName;
	}
	
    public String toString(){
		return command;
	}
	
    @Override
    public boolean equals(Object o) {
        if(null==o){
            return false;
        }
        else if(!(o instanceof Command)){
            return false;
        }
        else{
            // Only the name is compared, because the name is the only thing the constructor
            // stores.
            return toString().equals(o.toString());
        }		
    }
}
