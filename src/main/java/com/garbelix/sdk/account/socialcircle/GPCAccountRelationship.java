/*
 * Pairs a relationship id and an accepted network type with the user id bound to it. The
 * relationship factory fills the first two, and the finder sets userId from the server reply.
 */
package com.garbelix.sdk.account.socialcircle;

/**
 * Online account bind relationship details
 *
 */
public class GPCAccountRelationship
{
    public String relationshipId;

    /**
     * Null until setUserId is called; the factory leaves it unset.
     */
    public String userId;

    public GPCAcceptedNetwork type;

    public static GPCAccountRelationship relationship(GPCAcceptedNetwork _type, String _relationshipId)
    {
        GPCAccountRelationship relationship = new GPCAccountRelationship();
        relationship.setRelationshipId(_relationshipId);
        relationship.setType(_type);
        return relationship;
    }

    public String getRelationshipId()
    {
        return relationshipId;
    }

    public GPCAcceptedNetwork getType()
    {
        return type;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setRelationshipId(String _relationshipId)
    {
        this.relationshipId = _relationshipId;
    }

    public void setType(GPCAcceptedNetwork _type)
    {
        this.type = _type;
    }

    public void setUserId(String _userId)
    {
        this.userId = _userId;
    }

}
