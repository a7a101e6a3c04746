/*
 * Drives QueryServerPool directly with TestQueryServer instances and no database, telling pooled
 * instances apart by the instance number at the end of each answer. One test checks that an
 * instance is reused until it reports itself invalid. The other holds queries on the static
 * TestQueryServer.gate latch to check that no more instances than the pool size serve at once.
 */
package com.eltelor.apelonserver.server;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

class QueryServerPoolTest
{
	private static QueryServerPool pool(int size)
	{
		QueryServerPool pool = new QueryServerPool();
		pool.setQueryServer(TestQueryServer.class);
		pool.setApplicationArgs(new String[0]);
		pool.setMaxPoolSize(size);
		return pool;
	}

	private static String instance(String answer)
	{
		// Takes the text between the last space and the first closing tag. For an answer ending
		// "<echo>2 3</echo>" it returns "3", the instance number; the query text must hold no
		// space for this to work.
		return answer.substring(answer.lastIndexOf(' ') + 1, answer.indexOf("</"));
	}

	@Test
	void anInstanceIsReusedUntilItReportsInvalid() throws Exception
	{
		QueryServerPool pool = pool(2);
		String first = instance(pool.executeQuery(TestQueryServer.xml("echo", "1"), null));
		assertEquals(first, instance(pool.executeQuery(TestQueryServer.xml("echo", "2"), null)));
		// invalidate is still answered by the first instance, which then reports itself invalid.
		// The pool is expected to drop it, so the next echo comes from a different instance.
		assertEquals(first, instance(pool.executeQuery(TestQueryServer.xml("invalidate", "3"), null)));
		assertEquals(0, pool.getDbConnCount());
		assertNotEquals(first, instance(pool.executeQuery(TestQueryServer.xml("echo", "4"), null)));
		pool.shutDown();
	}

	@Test
	void noMoreInstancesThanThePoolSize() throws Exception
	{
		QueryServerPool pool = pool(2);
		// The gate is a static latch shared with every TestQueryServer instance. At count 1 each
		// slow query blocks until countDown; its default count of 0 lets other tests pass through.
		TestQueryServer.gate = new CountDownLatch(1);
		final Set answers = new HashSet();
		Thread[] threads = new Thread[3];
		for (int i = 0; i < threads.length; i++) {
			final String text = "q" + i;
			threads[i] = new Thread() {
				public void run() {
					try {
						String a = pool.executeQuery(TestQueryServer.xml("slow", text), null);
						synchronized (answers) {
							answers.add(a);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			threads[i].start();
		}
		// Polls up to 100 times at 20 ms intervals for two busy instances. The extra 100 ms gives
		// a third instance time to appear if the size limit failed.
		for (int i = 0; i < 100 && pool.getBusyCount() < 2; i++) {
			Thread.sleep(20);
		}
		Thread.sleep(100);
		assertEquals(2, pool.getBusyCount());
		// The connection count is expected to match the two busy instances.
		assertEquals(2, pool.getDbConnCount());
		TestQueryServer.gate.countDown();
		Set instances = new HashSet();
		for (int i = 0; i < threads.length; i++) {
			threads[i].join(5000);
		}
		// The three answers differ because each query text differs. Only two instance numbers
		// appear because the third query waited for a freed instance and reused it.
		assertEquals(3, answers.size());
		for (Object a : answers) {
			instances.add(instance((String) a));
		}
		assertEquals(2, instances.size());
		pool.shutDown();
	}
}
