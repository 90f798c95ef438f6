package com.pelrivo.android.saw.library.mediaplayer.DAB.type;

/**
 * Marks a channel the player looks for by default. DMBDefaults keeps a list of them; nothing fills
 * it yet, so the type carries no members.
 */
public class DABChannelIndicator {
}
