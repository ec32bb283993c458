package com.jalsabex.shops;

import java.util.List;

/**
 * One franchise (location) with its towns. The town list is kept as given, not copied.
 */
public class FranchiseModel {
    String id, name;
    List<TownModel> townModelList;

    public FranchiseModel(String id, String name, List<TownModel> townModelList) {
        this.id = id;
        this.name = name;
        this.townModelList = townModelList;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<TownModel> getTownModelList() {
        return townModelList;
    }
}
