// Stand-in for the host platform: the database routes; every route reaches the one database that DB opens.
package kd.bos.db;

public enum DBRoute {
    basedata, base, log
}
