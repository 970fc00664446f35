/*
 * Contract for steps that a QueueHandler can run and be notified by.
 */
package obrano.maisonsdumonde.catalog.eventHandlerPack;

public interface IQueueable {
	public void initObject();
	public void setQueueId(String queueId);
	public void callQueue();
}
