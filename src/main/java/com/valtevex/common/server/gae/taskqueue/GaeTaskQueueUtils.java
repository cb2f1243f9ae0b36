/*
 * Serialises a value and posts it as a task payload to the named App Engine queue, aimed at the
 * executeLater admin URL. An IllegalArgumentException from adding the task is treated as an
 * oversized payload: it is logged, the value is serialised and enqueued once more, and a second
 * failure is logged and rethrown.
 */
package com.valtevex.common.server.gae.taskqueue;

import com.valtevex.common.server.util.SerialisationUtils;
import com.google.appengine.api.taskqueue.Queue;
import com.google.appengine.api.taskqueue.QueueFactory;
import com.google.appengine.api.taskqueue.TaskOptions;

import java.io.IOException;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.xgae.gaeutils.GaeConstants;

/**
 * Enqueues serialised values as tasks for later execution
 */
public class GaeTaskQueueUtils {
	
	private static final Logger log = LoggerFactory.getLogger(GaeTaskQueueUtils.class);
	
	public static <T> void doLater(T value, String queueName) {
		try {
			byte[] bytes = SerialisationUtils.valueToBytes(value);
			log.info("Trying to enqueue " + bytes.length + " bytes. Max is "
			        + GaeConstants.MAX_GAE_TASk_PAYLOAD_SIZE);
			Queue queue = QueueFactory.getQueue(queueName);
			try {
				enqueueValue(queue, bytes);
			} catch(IllegalArgumentException e) {
				log.info("Task size too large with " + bytes.length
				        + " bytes. Enqueing value as a task.", e);
				bytes = SerialisationUtils.valueToBytes(value);
				try {
					enqueueValue(queue, bytes);
				} catch(IllegalArgumentException e2) {
					log.error("Task size too large with " + bytes.length + " bytes", e2);
					throw e2;
				}
				
			}
		} catch(IOException e) {
			// Serialisation errors are the only checked failure here, and they surface unchecked.
			throw new RuntimeException(e);
		}
		
	}
	
	private static void enqueueValue(Queue queue, byte[] bytes) throws IllegalArgumentException {
		// Each task is a POST whose body is the serialised bytes, labelled with the
		// x-java-objectstream content type.
		TaskOptions task = TaskOptions.Builder.withUrl("/admin/task/executeLater/")
		        .method(TaskOptions.Method.POST).payload(bytes, "x-java-objectstream");
		queue.add(task);
	}
	
}
