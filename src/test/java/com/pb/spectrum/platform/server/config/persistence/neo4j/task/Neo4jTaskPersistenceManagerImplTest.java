/*
 * Checks task lookups by name, by condition type and by a set of runnable types. The constructor
 * arguments are read as id, name, condition type and runnable type. An empty or null type set
 * means no filter.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;
import com.pb.spectrum.platform.server.common.scheduling.GeneralTask.RunnableType;
import com.pb.spectrum.platform.server.config.persistence.neo4j.GraphTestSupport;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class Neo4jTaskPersistenceManagerImplTest extends GraphTestSupport {

    @Test
    void findsTasksByNameConditionAndType() {
        Neo4jTaskPersistenceManagerImpl manager = new Neo4jTaskPersistenceManagerImpl();
        manager.setEntityManager(entityManager);
        manager.initialize();
        manager.save(new GeneralTask("t1", "nightly", "time", RunnableType.DATAFLOW));
        manager.save(new GeneralTask("t2", "onFile", "file", RunnableType.PROCESS_FLOW));
        manager.save(new GeneralTask("t3", "purge", "time", RunnableType.SYSTEM));

        assertEquals("t2", manager.findByName("onFile").getId());
        assertNull(manager.findByName("weekly"));
        // Both "time" tasks match whatever their runnable type, and the "file" task is left out.
        assertEquals(List.of("t1", "t3"), ids(manager.findAllByConditionType("time")));
        // Filtering with a set returns tasks whose type is any member, so DATAFLOW or PROCESS_FLOW
        // gives t1 and t2.
        assertEquals(List.of("t1", "t2"), ids(manager.findAllByType(Set.of(RunnableType.DATAFLOW, RunnableType.PROCESS_FLOW))));
        assertEquals(List.of("t3"), ids(manager.findAllByType(Set.of(RunnableType.SYSTEM))));
        assertEquals(3, manager.findAllByType(Set.of()).size());
        // Both an empty set and null return all 3 tasks.
        assertEquals(3, manager.findAllByType(null).size());
    }

    /**
     * Sorting the ids makes the comparisons independent of the order the manager returns tasks in.
     */
    private static List<String> ids(List<GeneralTask> tasks) {
        return tasks.stream().map(GeneralTask::getId).sorted().toList();
    }
}
