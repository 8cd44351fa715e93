package com.galbedex.userlib;

/**
 * Ids of the binding variables, the same as DataBinderMapperImpl's InnerBrLookup.
 */
public class BR {
    public static final int _all = 0;
    public static final int click = 1;
    public static final int item = 2;
    public static final int viewModel = 3;
}
