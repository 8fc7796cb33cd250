/*
 * Keeps scheduled general tasks through the inherited graph CRUD support and adds lookups by task
 * name, by condition type and by a set of runnable types.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.task;

import com.pb.spectrum.api.persistence.query.Clause;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;
import com.pb.spectrum.platform.server.config.persistence.api.task.TaskPersistenceManager;
import com.pb.spectrum.platform.server.config.persistence.neo4j.impl.GraphCrudPersistenceManagerSupport;

import java.util.List;
import java.util.Set;

public class Neo4jTaskPersistenceManagerImpl extends GraphCrudPersistenceManagerSupport<GeneralTask, String> implements TaskPersistenceManager {

   private static final String RUNNABLE_TYPE ="runnableType";

   public Neo4jTaskPersistenceManagerImpl() {
      super(GeneralTask.class);
   }

   @Override
   public GeneralTask findByName(String taskName) {
      // Matches the taskName property, not a property called name.
      return findByProperty("taskName", taskName);
   }

   @Override
   public List<GeneralTask> findAllByConditionType(String conditionType) {
      Select select = createSelect()
            .where(
                  StatementBuilder.eq("conditionType", conditionType));

      return findAllBySelect(select);
   }

   @Override
   public List<GeneralTask> findAllByType(Set<GeneralTask.RunnableType> types) {
      Select select = createSelect();

      // A null or empty set adds no where clause, so the select is not filtered by type.
      if(types != null && types.size() > 0){
         // Each type becomes an equality on runnableType using its enum name, joined by or; a set
         // {A, B} gives runnableType = A or runnableType = B.
         select.where(
                 StatementBuilder.or(types.stream().map(type ->
                         StatementBuilder.eq(RUNNABLE_TYPE,type.name())).toArray(Clause[]::new)));

      }

      return findAllBySelect(select);
   }


}
