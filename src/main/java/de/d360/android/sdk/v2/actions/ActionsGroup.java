/*
 * Holds actions in insertion order and runs each phase over all of them, stopping at the first
 * action that returns false. An empty group reports success for parse, validate and execute.
 */
package de.d360.android.sdk.v2.actions;

import java.util.ArrayList;

public class ActionsGroup {
    private ArrayList<AbstractAction> actions;

    public ActionsGroup(){
        actions = new ArrayList<AbstractAction>();
    }

    public void add(AbstractAction action){
        actions.add(action);
    }

    /**
     * Actions after the first failing one are not executed, while earlier ones may already have
     * had their effects.
     */
    public boolean execute(){
        for (AbstractAction action: actions) {
            if(!action.execute()) return false;
        }

        return true;
    }

    /**
     * True as soon as any action asks to keep the activity; an empty group gives false.
     */
    public boolean isKeepActivity(){
        for (AbstractAction action: actions) {
            if(action.isKeepActivity()) return  true;
        }

        return false;
    }

    public boolean parse() {
        boolean parsed = true;
        for (AbstractAction action : actions) {
            parsed = action.parse();

            if (!parsed) {
                break;
            }
        }

        return parsed;
    }

    public boolean validate() {
        boolean valid = true;
        for (AbstractAction action : actions) {
            valid = action.validate();

            if (!valid) {
                break;
            }
        }

        return valid;
    }
}
