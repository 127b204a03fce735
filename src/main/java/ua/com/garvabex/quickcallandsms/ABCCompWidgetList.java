/*
 * Orders ItemWidget entries by name with a default-locale collator at primary strength, ignoring
 * case and accents.
 */
package ua.com.garvabex.quickcallandsms;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

class ABCCompWidgetList implements Comparator<ItemWidget> {

    public int compare(ItemWidget o1, ItemWidget o2) {

        Collator collator = Collator.getInstance(Locale.getDefault());
        collator.setStrength(Collator.PRIMARY);

        return collator.compare(o1.getName(), o2.getName());
    }
}
