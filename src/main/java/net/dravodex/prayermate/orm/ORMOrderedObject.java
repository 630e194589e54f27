/*
 * Adds a nullable ordering to ORMObject; getSafeOrdering returns it, or 0 when unset, so callers
 * get an int without unboxing null.
 */
package net.dravodex.prayermate.orm;

public abstract class ORMOrderedObject extends ORMObject {

    public abstract Integer getOrdering();

    public abstract void setOrdering(Integer ordering);

    public int getSafeOrdering(){
        Integer ordering = getOrdering();
        if(ordering != null){
            return ordering;
        }
        return 0;
    }
}
