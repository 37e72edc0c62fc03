/*
 * Callbacks receiving a TaskData on completion, on image completion, or with an error text.
 */
package cymezo.dorletor.general;

public interface TaskDataCallBack {

	void onComplete(TaskData data);

	void onImageComplete(TaskData data);

	void onError(TaskData data, String error);
}
