package cymezo.dorletor.general;

/**
 * Marks a pay SDK that PayTaskHandler.getVirtualFuncSDK may hand out.
 */
public interface VirtualFunc {
}
