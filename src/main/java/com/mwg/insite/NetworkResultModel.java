package com.mwg.insite;

/**
 * How good the active network is, as ConnectivityUtils rates it, and the kind of network.
 */
public class NetworkResultModel {

    public enum Status {
        EXCELLENT, GOOD, FAIR, WEAK, UNKNOWN
    }

    private final Status status;
    private final String networkType;

    public NetworkResultModel(Status status, String networkType) {
        this.status = status;
        this.networkType = networkType;
    }

    public String getNetworkType() {
        return networkType;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * The status in words, shown to the user as the network's description.
     */
    public String getStatusFromSpeed() {
        switch (status) {
            case EXCELLENT:
                return "Mạng rất tốt";
            case GOOD:
                return "Mạng tốt";
            case FAIR:
                return "Mạng trung bình";
            case WEAK:
                return "Mạng yếu";
            default:
                return "Không xác định được mạng";
        }
    }
}
