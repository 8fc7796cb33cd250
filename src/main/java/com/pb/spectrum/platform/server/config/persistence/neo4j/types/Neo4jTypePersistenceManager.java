/*
 * Registers and unregisters named field types by passing each call unchanged to the injected
 * SchemaManager, which setSchemaManager must supply before either method runs.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.types;

import com.pb.spectrum.platform.server.common.persistence.core.schema.SchemaManager;
import com.pb.spectrum.platform.server.config.persistence.api.types.TypePersistenceManager;

public class Neo4jTypePersistenceManager implements TypePersistenceManager {

   private SchemaManager schemaManager;

   public void setSchemaManager(SchemaManager schemaManager) {
      this.schemaManager = schemaManager;
   }

   @Override
   public void registerFieldType(String name, Class<?> typeClass) {
      schemaManager.registerFieldType(name, typeClass);
   }

   @Override
   public void unregisterFieldType(String name) {
      schemaManager.unregisterFieldType(name);
   }

}
