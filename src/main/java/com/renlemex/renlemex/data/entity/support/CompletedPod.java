/*
 * Pairs a pod id with a completion count as a Realm object; the constructor, getters and setters
 * all go through the realmGet$ and realmSet$ accessors.
 */
package com.renlemex.renlemex.data.entity.support;

import io.realm.RealmObject;
import io.realm.com_renlemex_uniwellbeing_data_entity_support_CompletedPodRealmProxyInterface;

/**
 * A completed pod and the number of times it has been completed.
 */
public class CompletedPod extends RealmObject implements com_renlemex_uniwellbeing_data_entity_support_CompletedPodRealmProxyInterface
{
    private int podId;

    private int completed;

    /**
     * Empty constructor for Realm; leaves podId and completed at 0.
     */
    public CompletedPod()
    {
    }

    public CompletedPod(int podId, int completed)
    {
        realmSet$podId(podId);
        realmSet$completed(completed);
    }

    public int getCompleted()
    {
        return realmGet$completed();
    }

    public int getPodId()
    {
        return realmGet$podId();
    }

    public int realmGet$completed()
    {
        return completed;
    }

    public int realmGet$podId()
    {
        return podId;
    }

    public void realmSet$completed(int i)
    {
        completed = i;
    }

    public void realmSet$podId(int i)
    {
        podId = i;
    }

    /**
     * Replaces the count outright rather than adding to it; to record another completion, read
     * getCompleted, add one and set the result.
     */
    public void setCompleted(int completed)
    {
        realmSet$completed(completed);
    }

    public void setPodId(int podId)
    {
        realmSet$podId(podId);
    }

}
