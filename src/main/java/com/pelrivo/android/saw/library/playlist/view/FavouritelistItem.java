/*
 * Renders one stored favourite song as a list row with title, artist and a favourite marker whose
 * selected state follows the object's "is_favourite" flag. Tapping the marker deletes the
 * favourite from the data manager's "favourite" store and then asks the owning
 * PlaylistFavouriteFragment to redraw its favourites.
 */
package com.pelrivo.android.saw.library.playlist.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.playlist.data.PlaylistDataObject;

public class FavouritelistItem implements IListItem {

    private LayoutInflater inflater;
    private PlaylistDataObject favouriteDataObject;
    private PlaylistFavouriteFragment parent;

    public FavouritelistItem(LayoutInflater inflater, PlaylistDataObject favourite, PlaylistFavouriteFragment
            playlistFavouriteFragment) {
        this.inflater = inflater;
        this.favouriteDataObject = favourite;
        this.parent = playlistFavouriteFragment;
    }

    @Override
    public View getView(View view, int position) {
        // Only a null view is inflated; a recycled row is reused, and every field below is
        // rewritten so content from its previous position does not remain.
        if (view == null) {
            view = inflater.inflate(R.layout.listitem_favourite_song, null);
        }

        ((TextView) view.findViewById(R.id.favourite_list_item_song_title)).setText(favouriteDataObject.getTitle());
        ((TextView) view.findViewById(R.id.favourite_list_item_artist)).setText(favouriteDataObject.getArtist());

        // isFavourite is true only when the stored value is exactly "1", so a missing flag leaves
        // the marker unselected.
        view.findViewById(R.id.favourite_list_item_favourite).setSelected(favouriteDataObject.isFavourite());
        view.findViewById(R.id.favourite_list_item_favourite).setOnClickListener(onFavouriteClick);

        return view;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    /**
     * The deletion runs before displayFavourites so that the redraw happens after the favourite
     * has been removed from the store.
     */
    View.OnClickListener onFavouriteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Application.getDataManager().deleteData("favourite", favouriteDataObject);
            parent.displayFavourites();
        }
    };
}
