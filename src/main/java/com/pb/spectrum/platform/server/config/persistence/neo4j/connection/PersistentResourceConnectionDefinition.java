/*
 * Graph node entity for a resource connection, indexed on name, type and typeName together, whose
 * options map can hold one entry in encrypted form. The masked field names that option, and
 * encrypt and decrypt apply the ColumnEncryptor only when an option's name equals masked and its
 * value is not null. Values are encrypted on the way in, through the converting constructor,
 * setOptions and setMasked, and decrypted on the way out by getOptions. setMasked re-encrypts any
 * options already set, while setOptions encrypts using the current masked value, so the order of
 * these two calls decides which one does the encrypting.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.connection;

import com.g1.cdq.util.security.ColumnEncryptor;
import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.Index;
import com.pb.spectrum.api.persistence.Indexes;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionDefinition;

import java.util.HashMap;
import java.util.Map;

@NodeEntity(name = "ResourceConnection")
@Indexes({
        @Index(fields = {"name", "type", "typeName"})
})
public class PersistentResourceConnectionDefinition
{
    public PersistentResourceConnectionDefinition()
    {
    }

    // Package-private; the connection manager's convert calls it. masked is assigned before the
    // loop because encrypt compares each option name against it.
    PersistentResourceConnectionDefinition(ResourceConnectionDefinition resourceConnectionDefinition, String masked)
    {
        this.id = resourceConnectionDefinition.getId();
        this.name = resourceConnectionDefinition.getName();
        this.readOnly = resourceConnectionDefinition.getReadOnly();
        this.type = resourceConnectionDefinition.getResourceConnectionType().getType();
        this.typeName = resourceConnectionDefinition.getResourceConnectionType().getName();
        this.options = new HashMap<>();
        this.masked = masked;
        for (ResourceConnectionDefinition.OptionValue op : resourceConnectionDefinition.getOptions())
        {
            // If two options share a name, the later one overwrites the earlier one in the map.
            options.put(op.getName(), encrypt(op.getName(), op.getValue()));
        }

    }

    @Id(autoGenerate = true)
    private String id;

    @SuppressWarnings("UnusedDeclaration")
    @Property(name = "name")
    private String name;

    @SuppressWarnings("UnusedDeclaration")
    @Property(name = "readOnly")
    private Boolean readOnly;

    @SuppressWarnings("UnusedDeclaration")
    @Property(name = "type")
    private String type;

    @SuppressWarnings("UnusedDeclaration")
    @Property(name = "typeName")
    private String typeName;

    // Name of the option whose value is stored encrypted
    @SuppressWarnings("UnusedDeclaration")
    @Property(name = "masked")
    private String masked;

    @SuppressWarnings("UnusedDeclaration")
    @Property(name = "options")
    private Map<String, String> options;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Boolean getReadOnly()
    {
        return readOnly;
    }

    public void setReadOnly(Boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setMasked(String masked)
    {
        this.masked = masked;
        if (this.options != null)
        {
            // A new map is built instead of changing entries in place, and each existing value
            // passes through encrypt once.
            Map<String, String> options = new HashMap<>();
            this.options.entrySet().forEach(o -> options.put(o.getKey(), encrypt(o.getKey(), o.getValue())));
            this.options = options;
        }
    }

    public String getTypeName()
    {
        return typeName;
    }

    public void setTypeName(String typeName)
    {
        this.typeName = typeName;
    }

    public Map<String, String> getOptions()
    {
        // Returns a decrypted copy, so changes to it never reach the stored map. options must have
        // been set first, since the no-argument constructor leaves it null.
        Map<String, String> options = new HashMap<>();
        this.options.entrySet().forEach(o -> options.put(o.getKey(), decrypt(o.getKey(), o.getValue())));
        return options;
    }

    public void setOptions(Map<String, String> options)
    {
        // Replaces the whole map; the argument must not be null, and its masked entry is encrypted
        // under the masked name current at the time of the call.
        this.options = new HashMap<>();
        options.entrySet().forEach(o -> this.options.put(o.getKey(), encrypt(o.getKey(), o.getValue())));
    }

    @Override
    public String toString()
    {
        // Options and masked are left out of the text.
        final StringBuilder sb = new StringBuilder("ResourceConnectionDefinition{");
        sb.append("id=").append(getId());
        sb.append(", name=").append(getName());
        sb.append(", type=").append(getType());
        sb.append(", typeName=").append(getTypeName());
        sb.append('}');
        return sb.toString();
    }

    // One encryptor instance is shared by all records.
    private static final ColumnEncryptor columnEncryptor = ColumnEncryptor.getInstance();


    private String encrypt(String name, String value)
    {
        // The check is false when masked is null, so nothing is encrypted then; an option with a
        // null name would throw here.
        if (name.equals(masked))
        {
            if (value != null)
                value = columnEncryptor.encrypt(value);
        }
        return value;

    }

    private String decrypt(String name, String value)
    {
        // Mirrors encrypt, so only the masked option's non-null value is decrypted.
        if (name.equals(masked))
        {
            if (value != null)
                value = columnEncryptor.decrypt(value);
        }
        return value;

    }

}
