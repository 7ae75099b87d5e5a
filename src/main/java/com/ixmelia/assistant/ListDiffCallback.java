/*
 * Supplies DiffUtil with list sizes and item comparisons for two kinds of lists, chosen by mode.
 * Mode 0 compares AppInfo lists and any other mode compares CommunityPost lists. In the non-zero
 * branches the roles of the two fields are swapped, so newItems is read as the old list and
 * oldItems as the new one.
 */
package com.ixmelia.assistant;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ListDiffCallback extends androidx.recyclerview.widget.DiffUtil.Callback {

    public final int mode;

    public final List oldItems;
    public final ArrayList newItems;

    /**
     * With i == 1 the first argument is stored in newItems, which the non-zero branches read as
     * the old list. In both mode 0 and mode 1, DiffUtil therefore sees the first argument as old
     * and the second as new.
     */
    public ListDiffCallback(ArrayList list, ArrayList list2, int i) {
        this.mode = i;
        switch (i) {
            case 1:
                this.newItems = list;
                this.oldItems = list2;
                break;
            default:
                this.oldItems = list;
                this.newItems = list2;
                break;
        }
    }

    @Override // g4.r_2
    public final int getOldListSize() {
        int size;
        switch (this.mode) {
            case 0:
                size = this.oldItems.size();
                break;
            default:
                size = this.newItems.size();
                break;
        }
        return size;
    }

    @Override // g4.r_2
    public final int getNewListSize() {
        int size;
        switch (this.mode) {
            case 0:
                size = this.newItems.size();
                break;
            default:
                size = ((ArrayList) this.oldItems).size();
                break;
        }
        return size;
    }

    @Override // g4.r_2
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        boolean z;
        switch (this.mode) {
            case 0:
                // Items match by getId(). In the CommunityPost branch, oldItemPosition indexes
                // newItems because that field holds the old list in this mode.
                z = ((AppInfo) this.oldItems.get(oldItemPosition)).getId() == ((AppInfo) this.newItems.get(newItemPosition)).getId();
                break;
            default:
                z = ((CommunityPost) this.newItems.get(oldItemPosition)).getId() == ((CommunityPost) ((ArrayList) this.oldItems).get(newItemPosition)).getId();
                break;
        }
        return z;
    }

    @Override // g4.r_2
    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        boolean z;
        switch (this.mode) {
            case 0:
                AppInfo info = (AppInfo) this.oldItems.get(oldItemPosition);
                AppInfo info2 = (AppInfo) this.newItems.get(newItemPosition);
                // An app counts as unchanged when name, downloads, rating and test-app flag all
                // match, so changes in other fields are not reported as content changes.
                z = (Objects.equals(info.getName(), info2.getName())) &&
                        info.getDownloads() == info2.getDownloads() &&
                        info.getRating() == info2.getRating() &&
                        info.isTestApp() == info2.isTestApp();
                break;
            default:
                CommunityPost communityPost = (CommunityPost) this.newItems.get(oldItemPosition);
                CommunityPost communityPost2 = (CommunityPost) ((ArrayList) this.oldItems).get(newItemPosition);
                // Posts compare like count, comment count, liked state and content. Objects.equals
                // lets a null content match a null content.
                z = (communityPost.getLikeCount() == communityPost2.getLikeCount()) &&
                        (communityPost.getCommentCount() == communityPost2.getCommentCount()) &&
                        (communityPost.isLiked() == communityPost2.isLiked()) &&
                        (Objects.equals(communityPost.getContent(), communityPost2.getContent()));
                break;
        }
        return z;
    }
}
