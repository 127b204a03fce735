/*
 * Orders ItemFastCall entries by name using the default locale's collator at primary strength, so
 * case and accents are ignored.
 */
package ua.com.garvabex.quickcallandsms;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ABCComp implements Comparator<ItemFastCall> {

    public int compare(ItemFastCall o1, ItemFastCall o2) {

        Collator collator = Collator.getInstance(Locale.getDefault());
        collator.setStrength(Collator.PRIMARY);

        return collator.compare(o1.getName(), o2.getName());
    }
}
