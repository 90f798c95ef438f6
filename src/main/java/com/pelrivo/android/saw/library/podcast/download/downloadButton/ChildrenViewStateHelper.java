package com.pelrivo.android.saw.library.podcast.download.downloadButton;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Saves and restores the view state of a ViewGroup's children by their position instead of their
 * ids, so several instances of one compound view in a layout don't overwrite each other's state.
 */
public class ChildrenViewStateHelper
{
    /** Key under which the owner keeps the children's state in its own saved Bundle. */
    public static final String DEFAULT_CHILDREN_STATE_KEY = "childrenState";

    private static final String CHILD_STATE_KEY = "childState";

    private final ViewGroup viewGroup;

    private ChildrenViewStateHelper(ViewGroup viewGroup)
    {
	this.viewGroup = viewGroup;
    }

    public static ChildrenViewStateHelper newInstance(ViewGroup viewGroup)
    {
	return new ChildrenViewStateHelper(viewGroup);
    }

    /**
     * @return one Bundle per child, keyed by the child's position
     */
    public SparseArray<Parcelable> saveChildrenState()
    {
	SparseArray<Parcelable> childrenState = new SparseArray<Parcelable>();
	for (int i = 0; i < viewGroup.getChildCount(); i++)
	{
	    SparseArray<Parcelable> childState = new SparseArray<Parcelable>();
	    viewGroup.getChildAt(i).saveHierarchyState(childState);
	    Bundle bundle = new Bundle();
	    bundle.putSparseParcelableArray(CHILD_STATE_KEY, childState);
	    childrenState.put(i, bundle);
	}
	return childrenState;
    }

    /**
     * @param childrenState the array saveChildrenState returned; null restores nothing
     */
    public void restoreChildrenState(SparseArray<Parcelable> childrenState)
    {
	if (childrenState == null)
	{
	    return;
	}
	for (int i = 0; i < viewGroup.getChildCount(); i++)
	{
	    Parcelable saved = childrenState.get(i);
	    if (saved instanceof Bundle)
	    {
		SparseArray<Parcelable> childState = ((Bundle) saved).getSparseParcelableArray(CHILD_STATE_KEY);
		if (childState != null)
		{
		    viewGroup.getChildAt(i).restoreHierarchyState(childState);
		}
	    }
	}
    }
}
