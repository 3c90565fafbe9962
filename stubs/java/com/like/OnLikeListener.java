// Stand-in: a small replacement of the Like Button library's listener, which is not available here.
package com.like;

/** Told when a tap on a LikeButton likes or unlikes it. */
public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
