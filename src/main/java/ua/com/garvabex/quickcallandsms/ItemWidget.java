/*
 * One entry of the saved shortcut list, serialized by LoadSaveListWidget. The SIM value is kept as
 * a String: getSim parses it and setSim stores its decimal form, so a non-numeric value makes
 * getSim throw.
 */
package ua.com.garvabex.quickcallandsms;

import java.io.Serializable;

public class ItemWidget implements Serializable {
    private String name;
    private String number;
    private String sim;

    public ItemWidget(String name, String number, String sim) {
        this.name = name;
        this.number = number;
        this.sim = sim;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public int getSim() {
        return Integer.parseInt(sim);
    }

    public void setSim( int sim ) {
        this.sim = String.valueOf( sim );
    }
}
