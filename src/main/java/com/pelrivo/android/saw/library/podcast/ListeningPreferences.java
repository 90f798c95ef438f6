/*
 * Stores listening progress for each item id (a played flag, a position and a duration) in a
 * ZPreferences store as four parallel lists, where the entries at the same index form one
 * ListenItem. with hands out one shared Methods instance, created on the first call. Each public
 * operation reads all four lists into ListenItems through loadList, changes that in-memory list
 * and writes all four lists back through saveAll; nothing is cached between calls. All public
 * methods except delete hold the lock for their whole read-change-write; because Java monitors are
 * reentrant, the nested calls take it again without blocking.
 */
package com.pelrivo.android.saw.library.podcast;

import android.content.Context;
import android.util.Log;

import com.pelrivo.android.saw.library.podcast.dataHolder.ListenItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListeningPreferences {

    private static final String TAG = ListeningPreferences.class.getSimpleName();
    /**
     * Each storage key is this prefix plus one suffix, for example _identifier + _id gives
     * "LISTENING_INDICATOR_ITEM_ID".
     */
    private static final String _identifier = "LISTENING_INDICATOR";
    private static final String _id = "_ITEM_ID";
    private static final String _played = "_ITEM_PLAYED";
    private static final String _position = "_ITEM_POSITION";
    private static final String _duration = "_ITEM_DURATION";
    /**
     * Created once and kept for the life of the process.
     */
    private static ListeningPreferences.Methods methods;

    /**
     * Only the context from the first call is used; contexts passed later are ignored.
     */
    public static ListeningPreferences.Methods with(Context context) {
        if (methods == null) {
            methods = new ListeningPreferences.Methods(context);
        }

        return methods;
    }

    public static class Methods {
        /**
         * Guards every load and save of the four lists so that their entries stay aligned by
         * index.
         */
        final Object lock;
        ZPreferences preferences;

        public Methods(Context context) {
            this.lock = new Object();
            this.preferences = new ZPreferences(context);
        }

        /**
         * find index for id
         *
         * @param id id which should be used for finding index
         * @return position of item
         */
        private int findIndexForId(int id) {
            // Returns the index of the first item with a matching id, or -1 when there is none or
            // preferences is null.
            synchronized (this.lock) {
                int index = -1;
                if (this.preferences != null) {
                    // Decodes the stored lists again, so the index refers to the stored order at
                    // the time of this call.
                    List<ListenItem> l = this.loadList();

                    for (int i = 0; i < l.size(); ++i) {
                        if ((l.get(i)).getId() == id) {
                            index = i;
                            break;
                        }
                    }
                } else {
                    Log.w(TAG, "findIndexForId: preferences is null");
                }

                return index;
            }
        }

        /**
         * load list
         *
         * @return list
         */
        private List<ListenItem> loadList() {
            synchronized (this.lock) {
                List<ListenItem> list = new ArrayList<>();
                if (this.preferences == null) {
                    Log.w(TAG, "can not load the list, \'preferences\' is null");
                } else {
                    try {
                        List ids = this.preferences.getListInt(_identifier + _id);
                        List played = this.preferences.getListBoolean(_identifier + _played);
                        List position = this.preferences.getListInt(_identifier + _position);
                        List duration = this.preferences.getListInt(_identifier + _duration);
                        list = new ArrayList<>();

                        // The loop is driven by the size of the id list; if another list is
                        // shorter, or an element has the wrong type, the get or the cast throws
                        // and control moves to the catch below.
                        for (int i = 0; i < ids.size(); ++i) {
                            ListenItem li = new ListenItem();
                            li.setId((Integer) ids.get(i));
                            li.setPlayed((Boolean) played.get(i));
                            li.setPosition((Integer) position.get(i));
                            li.setDuration((Integer) duration.get(i));
                            list.add(li);
                        }
                    } catch (Exception e) {
                        // On any failure, all four stored lists are overwritten with empty ones,
                        // so every saved entry is dropped and an empty list is returned.
                        list = new ArrayList<>();
                        this.saveAll(list);
                    }
                }

                return list;
            }
        }

        /**
         * saves complete list in a zpreferences object
         *
         * @param list complete list
         */
        private void saveAll(List<ListenItem> list) {

            synchronized (this.lock) {
                if (this.preferences == null) {
                    Log.w(TAG, "can not save all, preferences is null");
                } else {
                    // Each field list is built in item order, so index i stays aligned across all
                    // four keys.
                    ArrayList id = new ArrayList();

                    int position;
                    for (position = 0; position < list.size(); ++position) {
                        id.add(position, list.get(position).getId());
                    }

                    // The four fields are written under separate keys, one write per list.
                    this.preferences.putListInt(_identifier + _id, id);
                    ArrayList arrayList = new ArrayList();

                    for (position = 0; position < list.size(); ++position) {
                        arrayList.add(position, list.get(position).isPlayed());
                    }

                    this.preferences.putListBoolean(_identifier + _played, arrayList);
                    ArrayList positionArray = new ArrayList();

                    for (position = 0; position < list.size(); ++position) {
                        positionArray.add(position, list.get(position).getPosition());
                    }

                    this.preferences.putListInt(_identifier + _position, positionArray);
                    ArrayList duration = new ArrayList();

                    for (position = 0; position < list.size(); ++position) {
                        duration.add(position, list.get(position).getDuration());
                    }

                    this.preferences.putListInt(_identifier + _duration, duration);
                }
            }
        }


        /**
         * deletes the datasets for listitem with certain id
         *
         * @param id of the datasets that should be deleted
         * @return boolean if delete was successful
         */
        public boolean delete(int id) {
            // delete takes the lock only inside each helper call; when the id is unknown, the
            // index is -1, nothing is written and false is returned.
            int index = this.findIndexForId(id);
            boolean deleted = false;
            if (index >= 0) {
                List<ListenItem> list = this.loadList();
                // The index from findIndexForId's own load is applied to this second load, and it
                // matches only while the stored lists have not changed in between.
                list.remove(index);
                this.saveAll(list);
                deleted = true;
            }

            return deleted;
        }


        /**
         * get a listen item by id
         *
         * @param id of the object that should be found
         * @return found listen item
         */
        public ListenItem getItemById(int id) {
            synchronized (this.lock) {
                if (this.preferences == null) {
                    Log.w(TAG, "can not add, preferences is null");
                    return null;
                } else {
                    // A linear scan that returns the first item whose id matches, or null once the
                    // list runs out.
                    Iterator iterator = this.loadList().iterator();

                    ListenItem listenItem;
                    do {
                        if (!iterator.hasNext()) {
                            return null;
                        }

                        listenItem = (ListenItem) iterator.next();
                    } while (listenItem.getId() != id);

                    return listenItem;
                }
            }
        }

        /**
         * remove the dataset for a listitem
         *
         * @param item that should be removed
         */
        public void remove(ListenItem item) {
            synchronized (this.lock) {
                if (this.preferences == null) {
                    Log.w(TAG, "can not remove, preferences is null");
                } else {
                    List<ListenItem> list = this.loadList();
                    // Removal matches by id, since items rebuilt by loadList are new instances.
                    int index = this.findIndexForId(item.getId());
                    if (index >= 0) {
                        list.remove(index);
                    }
                    // The list is written back even when nothing was removed, which stores the
                    // same content again.
                    this.saveAll(list);
                }
            }
        }

        /**
         * size of all list items referenced by a zpreferences object
         *
         * @return size of list
         */
        public int size() {
            synchronized (this.lock) {
                // The whole store is decoded just to count its entries.
                return this.loadList().size();
            }
        }

        /**
         * update duration of existing dataset or write new entry
         *
         * @param item of which the duration should be updated
         */
        public void updateDuration(ListenItem item) {
            synchronized (this.lock) {
                if (this.preferences == null) {
                    Log.w(TAG, "can not update, preferences is null");
                } else {
                    List<ListenItem> list = this.loadList();
                    int index = this.findIndexForId(item.getId());
                    // An unknown id appends the whole item with all four fields; a known id copies
                    // only the duration, so stored {id 5, position 120, duration 300} updated with
                    // {id 5, position 0, duration 360} becomes {5, 120, 360}.
                    if (index < 0) {
                        list.add(item);
                    } else {
                        list.get(index).setDuration(item.getDuration());
                    }

                    this.saveAll(list);
                }
            }
        }

        /**
         * update played state of existing dataset or write new entry
         *
         * @param item of which the played state should be updated
         */
        public void updatePlayed(ListenItem item) {
            synchronized (this.lock) {
                if (this.preferences == null) {
                    Log.w(TAG, "can not update, preferences is null");
                } else {
                    List<ListenItem> list = this.loadList();
                    int index = this.findIndexForId(item.getId());
                    if (index < 0) {
                        list.add(item);
                    } else {
                        // For an existing entry, only the played flag is copied; its position and
                        // duration stay as stored.
                        list.get(index).setPlayed(item.isPlayed());
                    }

                    this.saveAll(list);
                }
            }
        }

        /**
         * update position of existing dataset or write new entry
         *
         * @param item of which the position should be updated
         */
        public void updatePosition(ListenItem item) {
            synchronized (this.lock) {
                if (this.preferences == null) {
                    Log.w(TAG, "can not update, preferences is null");
                } else {
                    List<ListenItem> list = this.loadList();
                    int index = this.findIndexForId(item.getId());
                    if (index < 0) {
                        list.add(item);
                    } else {
                        // For an existing entry, only the position is copied; its played flag and
                        // duration stay as stored.
                        list.get(index).setPosition(item.getPosition());
                    }

                    this.saveAll(list);
                }
            }
        }
    }

}
