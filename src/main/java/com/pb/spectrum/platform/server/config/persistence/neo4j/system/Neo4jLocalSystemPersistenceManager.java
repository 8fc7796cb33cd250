/*
 * Stores root directory mount points through the inherited graph CRUD support and finds one by
 * name, treating more than one match as a configuration error.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.system;

import com.pb.spectrum.platform.server.common.IterableUtil;
import com.pb.spectrum.platform.server.config.api.system.LocalSystemConfigurationException;
import com.pb.spectrum.platform.server.config.api.system.RootDirectory;
import com.pb.spectrum.platform.server.config.persistence.api.system.LocalSystemPersistenceManager;
import com.pb.spectrum.platform.server.config.persistence.neo4j.impl.GraphCrudPersistenceManagerSupport;

import java.util.Collection;

public class Neo4jLocalSystemPersistenceManager extends GraphCrudPersistenceManagerSupport<RootDirectory, String>
      implements LocalSystemPersistenceManager {

   public Neo4jLocalSystemPersistenceManager() {
      super(RootDirectory.class);
   }

   @Override
   public RootDirectory findByName(String name) throws LocalSystemConfigurationException {
      final String NAME = "name";
      // Every directory whose name property equals the argument is gathered into a list so the
      // matches can be counted.
      Collection<RootDirectory> dirs = IterableUtil.asList(findAllByProperty(NAME, name));
      if (dirs.size() == 1) {
         return dirs.stream().findFirst().get();
      } else if (dirs.size() == 0) {
         // No match gives null, not an exception.
         return null;
      } else {
         // Duplicate names are an error; two mounts called data give Found 2 mount points with
         // name [data].
         throw new LocalSystemConfigurationException("Directory mount name should be unique. Found " + dirs.size() +
               " mount points with name [" + name + "]");
      }
   }
}
