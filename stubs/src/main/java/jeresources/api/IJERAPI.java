// Stand-in for JER's IJERAPI.
package jeresources.api;

public interface IJERAPI {
    IDungeonRegistry getDungeonRegistry();
}
