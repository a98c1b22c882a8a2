// Stand-in for the SmartFox 2X client's string match conditions used in user searches.
package sfs2x.client.entities.match;

public enum StringMatch {
    EQUALS, CONTAINS
}
