/*
 * Groups four lists of id/name pairs (outlets, remittance centers, banks and others) and can turn
 * each one into a list of just its names. All four *StringList getters go through getStringList,
 * which copies the names in list order. The KeyValue lists themselves are stored and returned by
 * reference, so changes made by callers show up here.
 */
package daog.cc.cebutres.Models;

import java.util.ArrayList;
import java.util.List;

public class OutletsInfo {
    private List<KeyValue> outlets;
    private List<KeyValue> remittanceCenters;
    private List<KeyValue> banks;
    private List<KeyValue> others;

    public OutletsInfo(List<KeyValue> outlets, List<KeyValue> remittanceCenters, List<KeyValue> banks, List<KeyValue> others) {
        this.outlets = outlets;
        this.remittanceCenters = remittanceCenters;
        this.banks = banks;
        this.others = others;
    }

    public List<KeyValue> getOutlets() {
        return outlets;
    }

    public List<String> getOutletsStringList() {
        return getStringList(outlets);
    }

    public List<String> getRemittancesStringList() {
        return getStringList(remittanceCenters);
    }

    public List<String> getBanksStringList() {
        return getStringList(banks);
    }

    public List<String> getOthersStringList() {
        return getStringList(others);
    }

    /**
     * Builds a new ArrayList of each entry's name (from getValue) in input order. An empty list
     * gives an empty result, and a null list throws NullPointerException from the for-each loop.
     */
    private List<String> getStringList(List<KeyValue> list) {
        List<String> names = new ArrayList();
        for (KeyValue value : list) {
            names.add(value.getValue());
        }
        return names;
    }
    public void setOutlets(List<KeyValue> outlets) {
        this.outlets = outlets;
    }

    public List<KeyValue> getRemittanceCenters() {
        return remittanceCenters;
    }

    public void setRemittanceCenters(List<KeyValue> remittanceCenters) {
        this.remittanceCenters = remittanceCenters;
    }

    public List<KeyValue> getBanks() {
        return banks;
    }

    public void setBanks(List<KeyValue> banks) {
        this.banks = banks;
    }

    public List<KeyValue> getOthers() {
        return others;
    }

    public void setOthers(List<KeyValue> others) {
        this.others = others;
    }

    /**
     * This is an inner, non-static class, so each instance needs an enclosing OutletsInfo. getKey
     * and setKey use the id field, while getValue and setValue use the name field.
     */
    public class KeyValue {
        String id;
        String name;

        public String getKey() {
            return id;
        }

        public void setKey(String key) {
            this.id = key;
        }

        public String getValue() {
            return name;
        }

        public void setValue(String name) {
            this.name = name;
        }
    }
}
