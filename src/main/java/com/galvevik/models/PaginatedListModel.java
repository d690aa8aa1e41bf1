/*
 * Holds one page of items with its position, size, total count and neighbour flags.
 */
package com.galvevik.models;

import java.util.List;

public class PaginatedListModel<T> {

    private int position;
    private int size;
    private boolean hasnext;
    private boolean hasprevious;
    private int totalCount;
    private List<T> collection;

}
