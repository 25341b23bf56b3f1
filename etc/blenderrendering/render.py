# Simeo Blender rendering (BlenderRendering): run by "blender -b -P render.py".
# Reads render.data beside this script:
#   pov: <eyex> <eyey> <eyez> <targetx> <targety> <targetz> <image_width> <image_height>
#   input: <obj file to render>
#   output: <png image to write>
import os
import bpy

here = os.path.dirname(os.path.abspath(__file__))
data = {}
with open(os.path.join(here, "render.data")) as f:
    for line in f:
        if ":" in line:
            key, value = line.split(":", 1)
            data[key.strip()] = value.strip()

pov = [float(v) for v in data["pov"].split()]
eye, target = pov[0:3], pov[3:6]
width, height = int(pov[6]), int(pov[7])

# empty scene
bpy.ops.wm.read_factory_settings(use_empty=True)
scene = bpy.context.scene

# the scene, z up
if hasattr(bpy.ops.wm, "obj_import"):
    bpy.ops.wm.obj_import(filepath=data["input"], forward_axis="Y", up_axis="Z")
else:
    bpy.ops.import_scene.obj(filepath=data["input"], axis_forward="Y", axis_up="Z")

# camera at the eye, looking at the target
target_object = bpy.data.objects.new("Target", None)
target_object.location = target
scene.collection.objects.link(target_object)
camera = bpy.data.objects.new("Camera", bpy.data.cameras.new("Camera"))
camera.location = eye
scene.collection.objects.link(camera)
track = camera.constraints.new(type="TRACK_TO")
track.target = target_object
track.track_axis = "TRACK_NEGATIVE_Z"
track.up_axis = "UP_Y"
scene.camera = camera

# a sun from above
sun = bpy.data.objects.new("Sun", bpy.data.lights.new("Sun", type="SUN"))
sun.rotation_euler = (0.6, 0.2, 0.8)
scene.collection.objects.link(sun)

# Cycles on the processor: no graphic card needed
scene.render.engine = "CYCLES"
scene.cycles.device = "CPU"
scene.cycles.samples = 16
scene.cycles.use_denoising = False

scene.render.resolution_x = width
scene.render.resolution_y = height
scene.render.resolution_percentage = 100
scene.render.image_settings.file_format = "PNG"
scene.render.filepath = data["output"]
bpy.ops.render.render(write_still=True)
